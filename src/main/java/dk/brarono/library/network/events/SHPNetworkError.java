package dk.brarono.library.network.events;

import com.android.volley.VolleyError;

import dk.brarono.library.network.volley.requests.IRequest;

/**
 * A failed request together with the Volley error it failed with.
 */
public class SHPNetworkError {
    private IRequest _request;
    private VolleyError _volleyError;

    public SHPNetworkError(IRequest request, VolleyError volleyError) {
        _request = request;
        _volleyError = volleyError;
    }

    public IRequest getRequest() {
        return _request;
    }

    public VolleyError getVolleyError() {
        return _volleyError;
    }
}
