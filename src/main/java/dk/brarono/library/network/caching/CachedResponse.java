package dk.brarono.library.network.caching;

/**
 * A cached object and the time it was stored.
 */
public class CachedResponse {
    private Object _cachedResponse;
    private long _storedAt;

    public CachedResponse(Object cachedResponse) {
        _cachedResponse = cachedResponse;
        _storedAt = System.currentTimeMillis();
    }

    public Object getCachedResponse() {
        return _cachedResponse;
    }

    /**
     * True while less than cacheTime ms have passed since the object was stored.
     */
    public boolean isValid(long cacheTime) {
        return System.currentTimeMillis() - _storedAt < cacheTime;
    }
}
