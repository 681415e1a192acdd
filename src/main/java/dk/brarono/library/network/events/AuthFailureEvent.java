package dk.brarono.library.network.events;

/**
 * Posted when the server refused the request's authentication.
 */
public class AuthFailureEvent {
    private SHPNetworkError _error;

    public AuthFailureEvent(SHPNetworkError error) {
        _error = error;
    }
}
