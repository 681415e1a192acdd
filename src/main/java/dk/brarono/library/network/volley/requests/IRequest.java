/*
 * Sets what a handler or sequence needs from a request: a Volley StringRequest to queue, a
 * listener and mapper to call back with, and a cache key, cache lifetime and invalidation list.
 */
package dk.brarono.library.network.volley.requests;

import com.android.volley.toolbox.StringRequest;
import com.fasterxml.jackson.databind.ObjectMapper;

import dk.brarono.library.network.volley.listeners.RequestListener;

import java.util.List;

public interface IRequest {
    void setTag(Object tag);

    void setBody(Object bodyParams);

    void setRequestListener(RequestListener eventListener);

    void setObjectMapper(ObjectMapper mapper);

    StringRequest getRequest();

    long getCacheTime();

    String getCompleteUrl();

    void addHeader(String key, String value);

    List<Class<?>> getClassesToInvalidate();
}
