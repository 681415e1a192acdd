package dk.brarono.library.network.events;

/**
 * Posted when the response could not be mapped to its class.
 */
public class JsonParseErrorEvent {
    private SHPNetworkError _error;

    public JsonParseErrorEvent(SHPNetworkError error) {
        _error = error;
    }
}
