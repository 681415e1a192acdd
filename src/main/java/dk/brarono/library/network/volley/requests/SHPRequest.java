/*
 * Wraps a Volley string request, parses its response with Jackson into the class in _clazz, and
 * reports the object or an error to the RequestListener set on it. The constructor picks a request
 * type that can carry a body for PATCH, POST and PUT, and a plain one for GET and DELETE. It marks
 * only GET as cacheable, with a key prefixed by "GET ". setObjectMapper must run before queueing,
 * because it serializes any body and builds the reader used in onResponse.
 */
package dk.brarono.library.network.volley.requests;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import dk.brarono.library.network.events.SHPNetworkError;
import dk.brarono.library.network.utils.Logger;
import dk.brarono.library.network.volley.listeners.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class to perform the majority of the work that's similar in the different requests which
 * eventually could return a parsed object.
 */
public abstract class SHPRequest implements IRequest, Response.Listener<String>, Response.ErrorListener {

    private BaseRequest _request;
    private RequestListener _requestListener;
    private Object _body;
    /**
     * When null, no parsing happens and onResponse reports a null object.
     */
    protected Class<?> _clazz;

    private ObjectReader _objectReader;
    private ObjectMapper _objectMapper;

    /**
     * 15 × 60 × 1000 = 900000 ms, or 15 minutes, handed to the cache's validity check through
     * getCacheTime.
     */
    protected long _cacheTime = 15 * 60 * 1000;
    protected boolean _shouldCache = false;
    protected List<Class<?>> _classesToInvalidate;
    private String _completeUrl;

    /**
     * When set, only that top-level field is parsed. For example, with "data" and a response
     * {"data":{...}}, the inner object is read into _clazz.
     */
    protected String _elementInResponseToParse;

    private final int DEFAULT_TIMEOUT = 30000;

    public SHPRequest(String url) {
        this(Request.Method.GET, url);
    }

    public SHPRequest(int method, String url) {
        _completeUrl = url;
        switch (method) {
            case Request.Method.PATCH:
            case Request.Method.POST:
            case Request.Method.PUT:
                _request = new RequestWithBody(method, _completeUrl, this, this);
                break;
            case Request.Method.GET:
            case Request.Method.DELETE:
                _request = new BaseRequest(method, _completeUrl, this, this);
                if (method == Request.Method.GET) {
                    _shouldCache = true;
                    _completeUrl = "GET " + _completeUrl;
                }
                break;
        }
        _classesToInvalidate = new ArrayList<Class<?>>();
        // 30000 ms timeout, at most one retry, and a backoff multiplier of 1.0, so the retry uses
        // the same timeout.
        _request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 1, 1.0F));
    }

    @Override
    public StringRequest getRequest() {
        return _request;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // A listener must already be set, which handleRequest and getNextRequest do before
        // queueing.
        _requestListener.onError(new SHPNetworkError(this, volleyError));
    }

    @Override
    public void onResponse(String string) {
        Logger.info("Received response from server by request: " + this.getClass().getName());

        if (_clazz == null) {
            // A null url and null object make RequestHandler post a ServerSuccessEvent.
            _requestListener.onResponse(this, null, null);
        } else {
            if (_elementInResponseToParse != null) {
                try {

                    Logger.info("Getting elementInResponseToParse: " + _elementInResponseToParse);
                    JsonNode node = _objectMapper.readTree(string);
                    // get returns null for a missing field, so the NullPointerException below
                    // reports it.
                    string = node.get(_elementInResponseToParse).toString();
                } catch (JsonProcessingException e) {
                    _requestListener.onError(new SHPNetworkError(this, new VolleyError("JsonProcessingException: Error trying to get elementInResponseToParse - " + _elementInResponseToParse, e)));
                    return;
                } catch (IOException e) {
                    _requestListener.onError(new SHPNetworkError(this, new VolleyError("IOException: Error trying to get elementInResponseToParse - " + _elementInResponseToParse, e)));
                    return;
                } catch (NullPointerException npe) {

                    _requestListener.onError(new SHPNetworkError(this, new VolleyError("NullPointerException: Error trying to get elementInResponseToParse - " + _elementInResponseToParse, npe)));
                    return;
                }
            }

            try {
                // A JsonMappingException thrown here is an IOException and becomes the cause that
                // RequestHandler maps to a JsonParseErrorEvent.
                Object object = _objectReader.readValue(string);
                if (_shouldCache) {
                    // Only GET requests pass the key, so only their results get stored in the
                    // cache.
                    _requestListener.onResponse(this, _completeUrl, object);
                } else {
                    _requestListener.onResponse(this, object);
                }
            } catch (IOException e) {
                // This shouldn't really happen
                _requestListener.onError(new SHPNetworkError(this, new VolleyError("IOException: Error parsing json to object of type - " + _clazz, e)));
            }
        }
    }

    @Override
    public void setRequestListener(RequestListener requestListener) {
        _requestListener = requestListener;
    }

    @Override
    public void setObjectMapper(ObjectMapper objectMapper) {
        // The body is serialized only here, so setBody must be called before setObjectMapper. If
        // serialization fails, the error is only logged and the request goes out without a body.
        if (_body != null && _request instanceof RequestWithBody) {
            String jsonBody = null;
            try {
                jsonBody = objectMapper.writeValueAsString(_body);
                ((RequestWithBody) _request).setBody(jsonBody);
            } catch (JsonProcessingException e) {
                Logger.error("Error adding body to request: " + _request.getClass().getName());
            }
        }

        if (_clazz != null) {
            // The mapper is kept only when there is a target class, the only case in which
            // onResponse uses it, through readTree.
            _objectMapper = objectMapper;
            _objectReader = objectMapper.reader(_clazz);
        }
    }

    @Override
    public long getCacheTime() {
        return _cacheTime;
    }

    @Override
    public String getCompleteUrl() {
        return _completeUrl;
    }

    @Override
    public void addHeader(String key, String value) {
        _request.addHeader(key, value);
    }

    @Override
    public List<Class<?>> getClassesToInvalidate() {
        // Returns the field itself, empty unless classes are added to it.
        return _classesToInvalidate;
    }

    @Override
    public void setTag(Object tag) {
        // Sequences tag each request with themselves so they can cancel them all.
        _request.setTag(tag);
    }

    @Override
    public void setBody(Object bodyParams) {
        _body = bodyParams;
    }
}
