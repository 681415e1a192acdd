package dk.brarono.library.network.events;

/**
 * Posted when a request failed for a reason not covered by the other error events.
 */
public class DownloadErrorEvent {
    private SHPNetworkError _error;

    public DownloadErrorEvent(SHPNetworkError error) {
        _error = error;
    }
}
