package dk.brarono.library.network.events;

import dk.brarono.library.network.volley.requests.IRequest;

/**
 * Used when a server response is called without returning any data.
 */
public class ServerSuccessEvent {
    private IRequest _request;

    /**
     * Posted by RequestHandler when a successful response carries no object.
     */
    public ServerSuccessEvent(IRequest request) {
        this._request = request;
    }
}
