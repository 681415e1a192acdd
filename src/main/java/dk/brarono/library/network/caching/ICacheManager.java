package dk.brarono.library.network.caching;

import dk.brarono.library.network.volley.requests.IRequest;

import java.util.List;

/**
 * A cache of response objects keyed by IRequest.getCompleteUrl().
 */
public interface ICacheManager {
    void clearCache();

    void putInCache(String url, Object object);

    CachedResponse getCachedResponse(IRequest request);

    void invalidateCache(List<Class<?>> classesToInvalidate);
}
