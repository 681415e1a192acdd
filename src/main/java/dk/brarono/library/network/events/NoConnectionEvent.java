package dk.brarono.library.network.events;

/**
 * Posted when no connection could be made.
 */
public class NoConnectionEvent {
    private SHPNetworkError _error;

    public NoConnectionEvent(SHPNetworkError error) {
        _error = error;
    }
}
