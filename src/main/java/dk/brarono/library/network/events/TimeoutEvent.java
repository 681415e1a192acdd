package dk.brarono.library.network.events;

/**
 * Posted when a request timed out.
 */
public class TimeoutEvent {
    private SHPNetworkError _error;

    public TimeoutEvent(SHPNetworkError error) {
        _error = error;
    }
}
