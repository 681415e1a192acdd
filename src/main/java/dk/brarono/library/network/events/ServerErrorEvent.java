package dk.brarono.library.network.events;

/**
 * Posted when the server answered with an error.
 */
public class ServerErrorEvent {
    private SHPNetworkError _error;

    public ServerErrorEvent(SHPNetworkError error) {
        _error = error;
    }
}
