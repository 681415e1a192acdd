package dk.brarono.library.network.volley.requests;

import com.android.volley.Response;

import java.nio.charset.Charset;

/**
 * BaseRequest that sends a JSON body.
 */
public class RequestWithBody extends BaseRequest {
    private String _body;

    public RequestWithBody(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public void setBody(String body) {
        _body = body;
    }

    /**
     * Without a body set (none given, or serialisation failed) the request is sent without one.
     */
    @Override
    public byte[] getBody() {
        return _body == null ? null : _body.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }
}
