/*
 * Routes single requests and request sequences to one shared Volley queue, and turns each
 * completion into an event posted on the BusProvider bus. When a cache manager is set and caching
 * is not ignored, a request is answered from the cache first. Before queueing, the handler sets
 * itself as the request's listener and hands over its Jackson ObjectMapper, so responses and
 * errors come back to this class. Successful responses may invalidate cached classes and store the
 * new object before a DownloadCompletedEvent or ServerSuccessEvent is posted. Failures are sorted
 * by VolleyError type into specific error events.
 */
package dk.brarono.library.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import dk.brarono.library.network.caching.CachedResponse;
import dk.brarono.library.network.caching.ICacheManager;
import dk.brarono.library.network.events.AuthFailureEvent;
import dk.brarono.library.network.events.DownloadCompletedEvent;
import dk.brarono.library.network.events.DownloadErrorEvent;
import dk.brarono.library.network.events.JsonParseErrorEvent;
import dk.brarono.library.network.events.NoConnectionEvent;
import dk.brarono.library.network.events.SHPNetworkError;
import dk.brarono.library.network.events.ServerErrorEvent;
import dk.brarono.library.network.events.ServerSuccessEvent;
import dk.brarono.library.network.events.TimeoutEvent;
import dk.brarono.library.network.utils.Logger;
import dk.brarono.library.network.volley.VolleyHelper;
import dk.brarono.library.network.volley.listeners.RequestListener;
import dk.brarono.library.network.volley.requests.IRequest;
import dk.brarono.library.network.volley.requests.IRequestSequence;

import java.util.List;

public class RequestHandler implements RequestListener {
    private VolleyHelper _volley;
    /**
     * Stays null until setCacheManager is called; while it is null, handleRequest skips the lookup
     * and onResponse skips invalidation and storing.
     */
    private ICacheManager _cacheManager;
    /**
     * A single mapper is shared by every request this handler takes, so modules registered on it
     * reach all of them.
     */
    private ObjectMapper _objectMapper;

    public RequestHandler(Context context) {
        // getInstance keeps one process-wide VolleyHelper, so every RequestHandler shares the same
        // queue, and only the first context passed in is used to build it.
        _volley = VolleyHelper.getInstance(context);
        _objectMapper = new ObjectMapper();
    }

    public RequestHandler(Context context, SimpleModule module) {
        this(context);
        _objectMapper.registerModule(module);
    }

    public void registerModule(SimpleModule module) {
        Logger.info("Registering module of type: " + module.getModuleName());
        _objectMapper.registerModule(module);
    }

    public void setCacheManager(ICacheManager cacheManager) {
        Logger.info("Setting CacheManager: " + cacheManager.getClass().getSimpleName());
        _cacheManager = cacheManager;
    }

    /**
     * Logger.setLogging is called statically, so the switch is not tied to this handler instance.
     */
    public void shouldLog(boolean shouldLog) {
        Logger.setLogging(shouldLog);
    }

    public void handleRequest(IRequest request) {
        handleRequest(request, false);
    }

    public void handleRequest(IRequest request, boolean ignoreCache) {
        Logger.info("Incoming Request: " + request.getClass().getName() + " - Caching Ignored: " + ignoreCache);
        // The listener and mapper must be set before queueing, because the request calls back on
        // the listener and parses with a reader built from the mapper.
        request.setRequestListener(this);
        request.setObjectMapper(_objectMapper);

        if (!ignoreCache) {
            if (_cacheManager != null) {
                Logger.info("Checking to see if there's a cached version of the request: " + request.getClass().getName());
                CachedResponse cachedResponse = _cacheManager.getCachedResponse(request);
                if (cachedResponse != null) {
                    Logger.info("Returning cached version: " + cachedResponse.getCachedResponse().getClass().getName());
                    // On a cache hit the url is null, so nothing is stored again, and ignoreCache
                    // is false, so nothing is invalidated; the network is never touched.
                    onResponse(request, null, cachedResponse.getCachedResponse(), ignoreCache, true);
                    return;
                }
            } else {
                Logger.info("No CacheManager have been set");
            }
        }

        Logger.info("Request URL: " + request.getRequest().getUrl());
        // Reached on a cache miss or when caching is ignored; the result arrives later through
        // onResponse or onError on this handler.
        _volley.addToQueue(request.getRequest());
    }

    public void handleRequestSequence(IRequestSequence sequenceRequest) {
        handleRequestSequence(sequenceRequest, false);
    }

    public void handleRequestSequence(IRequestSequence sequenceRequest, boolean ignoreCache) {
        Logger.info("Incoming RequestSequence: " + sequenceRequest.getClass().getName());
        // The cache is not checked here; the flag goes to the sequence, which looks up each
        // request itself in getNextRequest.
        sequenceRequest.init(ignoreCache, _cacheManager, _objectMapper, this, _volley);
        sequenceRequest.execute();
    }

    /**
     * This is only calling because we aren't caching, so nothing needs to be stored in the
     * cache.
     *
     * @param request the original request
     * @param object  object returned
     */
    @Override
    public void onResponse(IRequest request, Object object) {
        // Passing a null url means nothing is stored, but invalidation still runs, because the
        // next overload passes ignoreCache true.
        onResponse(request, null, object);
    }


    @Override
    public void onResponse(IRequest request, String url, Object object) {
        // Fresh network responses count as ignoreCache true with isCachedResponse false, so the
        // request's classes to invalidate are cleared on every real response.
        onResponse(request, url, object, true, false);
    }

    @Override
    public void onResponse(IRequest request, String url, Object object, boolean ignoreCache, boolean isCachedResponse) {
        Logger.info("Request was successful: " + request.getClass().getName());

        if (_cacheManager != null) {
            List<Class<?>> classesToInvalidate = request.getClassesToInvalidate();

            // With InMemoryCache, every entry whose cached object's class exactly equals a listed
            // class is removed. For example, a POST listing Foo.class drops all cached Foo
            // objects.
            if (ignoreCache && classesToInvalidate != null && classesToInvalidate.size() > 0) {
                Logger.info("Invalidating caches specified in the request: " + request.getClass().getName());
                _cacheManager.invalidateCache(classesToInvalidate);
            }
            if (url != null && object != null) {
                Logger.info("Storing response in cache for request: " + request.getClass().getName());
                _cacheManager.putInCache(url, object);
            }
        }

        // A null object comes from a request with no target class to parse into.
        if (object == null) {
            Logger.info("No object to return - returning ServerSuccessEvent: " + request.getClass().getName());
            BusProvider.getInstance().post(new ServerSuccessEvent(request));
        } else {
            Logger.info("Returning object for request: " + request.getClass().getName());
            BusProvider.getInstance().post(new DownloadCompletedEvent(request, object, isCachedResponse));
        }
    }

    @Override
    public void onResponse(IRequestSequence requestSequence, Object object) {
        Logger.info("RequestSequence completed successfully: " + requestSequence.getClass().getName());
        // The object here is the sequence's map from request to result, and no cached flag is
        // passed.
        BusProvider.getInstance().post(new DownloadCompletedEvent(requestSequence, object));
    }

    @Override
    public void onError(SHPNetworkError shpNetworkError) {
        Logger.error("Request was unsuccessful: " + shpNetworkError.getRequest().getClass().getName(), shpNetworkError.getVolleyError());

        // Only errors that carry a VolleyError produce an event.
        if (shpNetworkError.getVolleyError() != null) {
            VolleyError volleyError = shpNetworkError.getVolleyError();
            if (volleyError instanceof TimeoutError) {
                BusProvider.getInstance().post(new TimeoutEvent(shpNetworkError));
            } else if (volleyError instanceof NoConnectionError) {
                BusProvider.getInstance().post(new NoConnectionEvent(shpNetworkError));
            } else if (volleyError instanceof AuthFailureError) {
                BusProvider.getInstance().post(new AuthFailureEvent(shpNetworkError));
            } else if (volleyError instanceof ServerError) {
                BusProvider.getInstance().post(new ServerErrorEvent(shpNetworkError));
            } else if (volleyError.getCause() != null && volleyError.getCause() instanceof JsonMappingException) {
                BusProvider.getInstance().post(new JsonParseErrorEvent(shpNetworkError));
            } else {
                BusProvider.getInstance().post(new DownloadErrorEvent(shpNetworkError));
            }
        }
    }
}
