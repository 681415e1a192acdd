/*
 * A Volley StringRequest that sends whatever headers have been added to it with addHeader.
 */
package dk.brarono.library.network.volley.requests;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * StringRequest that sends the headers added to it.
 */
public class BaseRequest extends StringRequest {
    /**
     * Starts empty, so with no addHeader call the request sends no headers of its own; adding an
     * existing key replaces its value.
     */
    private Map<String, String> _headers = new HashMap<String, String>();

    public BaseRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public void addHeader(String key, String value) {
        _headers.put(key, value);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the map itself, so a header added before Volley reads the headers is still sent.
        return _headers;
    }
}
