package dk.brarono.library.network.caching.memory;

import dk.brarono.library.network.caching.CachedResponse;
import dk.brarono.library.network.caching.ICacheManager;
import dk.brarono.library.network.utils.Logger;
import dk.brarono.library.network.volley.requests.IRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entries are keyed by IRequest.getCompleteUrl(), which for GET requests carries a "GET " prefix.
 * Entries leave only on lookup after expiry, on invalidation or on clearCache. Nothing else limits
 * the size.
 */
public class InMemoryCache implements ICacheManager {
    private Map<String, CachedResponse> _memoryCache;

    public InMemoryCache() {
        _memoryCache = new HashMap<String, CachedResponse>();
    }

    /**
     * Removes all items from the memorycache
     */
    @Override
    public void clearCache() {
        Logger.info("Clearing cache in: " + getClass().getName());
        _memoryCache.clear();
    }

    /**
     * Places the object inside the cache using the params as identifiers so it can be fetched again.
     *
     * @param url    identification of the object
     * @param object the object that will be returned when cache is called.
     */
    @Override
    public void putInCache(String url, Object object) {
        if (_memoryCache.containsKey(url)) {
            _memoryCache.remove(url);
        }
        _memoryCache.put(url, new CachedResponse(object));
    }

    /**
     * Fetches an object from the cache
     *
     * @param request the request that was made.
     */
    @Override
    public CachedResponse getCachedResponse(IRequest request) {
        if (_memoryCache.containsKey(request.getCompleteUrl())) {
            CachedResponse response = _memoryCache.get(request.getCompleteUrl());
            // The cache time comes from the request, not the entry, so the same entry can be valid
            // for one request and stale for another.
            if (response.isValid(request.getCacheTime())) {
                return response;
            } else {
                // A stale entry is dropped so the caller falls back to the network.
                _memoryCache.remove(request.getCompleteUrl());
            }
        }
        return null;
    }

    @Override
    public void invalidateCache(List<Class<?>> classesToInvalidate) {
        // Keys are collected first and removed afterwards, because removing from the HashMap while
        // iterating its entrySet throws ConcurrentModificationException.
        List<String> toClear = new ArrayList<String>();
        for (Map.Entry<String, CachedResponse> entry : _memoryCache.entrySet()) {
            Object cachedObject = entry.getValue().getCachedResponse();

            for (Class<?> clazz : classesToInvalidate) {
                // This is an exact class match, so instances of subclasses of a listed class stay
                // cached.
                if (cachedObject.getClass() == clazz) {
                    Logger.info("Setting class to be invalidated: " + clazz.getName());
                    toClear.add(entry.getKey());
                    // One match is enough, and stopping keeps a key from being added twice.
                    break;
                }
            }
        }

        for (String url : toClear) {
            Logger.info("Invalidating cache for: " + _memoryCache.get(url).getCachedResponse().getClass().getName());
            _memoryCache.remove(url);
        }
    }
}
