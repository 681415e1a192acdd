/*
 * Runs a stack of IRequests either one at a time or all at once, and collects each result in a map
 * keyed by request. Subclasses push requests before init, which records their count and stores the
 * shared cache, mapper, listener and queue. init also tags each request with the sequence, so one
 * failure can cancel the rest. In sync mode each response calls execute again, which pops and
 * queues the next request. In async mode all requests are popped at once, and completion is
 * detected by comparing the number of responses with the recorded count.
 */
package dk.brarono.library.network.volley.requests;

import com.fasterxml.jackson.databind.ObjectMapper;

import dk.brarono.library.network.caching.CachedResponse;
import dk.brarono.library.network.caching.ICacheManager;
import dk.brarono.library.network.events.SHPNetworkError;
import dk.brarono.library.network.utils.Logger;
import dk.brarono.library.network.volley.VolleyHelper;
import dk.brarono.library.network.volley.listeners.RequestListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Abstract class that should be implemented if a request should consist of multiple requests.
 */
public abstract class BaseRequestSequence implements IRequestSequence, RequestListener {
    /**
     * A stack pops the last pushed request first, so in sync mode pushing A then B runs B first,
     * then A.
     */
    protected Stack<IRequest> _requests;
    /**
     * Keyed by request, and a null object is a valid value, so a request with no parse type still
     * counts toward completion.
     */
    protected Map<IRequest, Object> _responses;
    protected int _numberOfRequests;
    private boolean _runAsync = false;

    private boolean _ignoreCache = false;
    protected RequestListener _listener;
    protected ObjectMapper _mapper;
    protected VolleyHelper _volleyHelper;
    private ICacheManager _cache;

    public BaseRequestSequence(boolean runAsynchronously) {
        _requests = new Stack<IRequest>();
        _responses = new HashMap<IRequest, Object>();
        _runAsync = runAsynchronously;
    }

    @Override
    public void init(boolean ignoreCache, ICacheManager cache, ObjectMapper mapper, RequestListener listener, VolleyHelper volleyHelper) {
        _ignoreCache = ignoreCache;
        _cache = cache;
        _mapper = mapper;
        _listener = listener;
        _volleyHelper = volleyHelper;
        // The count is taken before execute empties the stack; requests pushed after init are not
        // counted.
        _numberOfRequests = _requests.size();

        Logger.info("================");
        Logger.info("List of requests");
        Logger.info("================");

        for (IRequest request : _requests) {
            Logger.info(request.getClass().getName());
            // The tag lets onError cancel every queued request of this sequence with one
            // cancelAll(this).
            request.setTag(this);
        }
    }

    @Override
    public void execute() {
        if (_runAsync) {
            Logger.info("Running Asynchronous");
            executeRequestsAsync();
        } else {
            executeRequests();
        }
    }

    private void executeRequestsAsync() {
        // As in sync mode, a sequence with no requests completes with an empty map.
        if (_requests.empty()) {
            onSequenceCompleted();
        }
        // Cache hits are popped too and answered inside getNextRequest, so if every request is
        // cached, the last pop completes the sequence.
        while (_requests.size() > 0) {
            IRequest request = getNextRequest();
            if (request != null) {
                Logger.info("Executing async request: " + request.getClass().getName());
                _volleyHelper.addToQueue(request.getRequest());
            }
        }
    }

    private void executeRequests() {
        if (_requests.empty()) {
            // Also reached after the last sync response, because each response calls execute
            // again, and the empty stack then signals completion.
            onSequenceCompleted();
        } else {
            IRequest request = getNextRequest();
            if (request != null) {
                Logger.info("Executing request: " + request.getClass().getName());
                _volleyHelper.addToQueue(request.getRequest());
            }
        }

    }

    private IRequest getNextRequest() {
        // pop throws on an empty stack; both callers check for requests first.
        IRequest request = _requests.pop();
        if (!_ignoreCache && _cache != null) {
            CachedResponse response = _cache.getCachedResponse(request);
            if (response != null) {
                // A cache hit is recorded synchronously, and in sync mode this already starts the
                // next request. Returning null tells the caller there is nothing to queue. As in
                // RequestHandler, a cached response invalidates nothing.
                onResponse(request, null, response.getCachedResponse(), false, true);
                return null;
            }
        }
        // Requests served from the cache never get the mapper or listener; only the ones going to
        // the network need them.
        request.setObjectMapper(_mapper);
        request.setRequestListener(this);

        return request;
    }

    @Override
    public void onSequenceCompleted() {
        Logger.info("Sequence Completed");
        // The listener receives the whole response map; a sequence that hit an error does not
        // reach this point through onError.
        _listener.onResponse(this, _responses);
    }

    @Override
    public void onResponse(IRequestSequence requestSequence, Object response) {
        // Do nothing yet
    }

    @Override
    public void onResponse(IRequest request, Object object) {
        onResponse(request, null, object);
    }

    @Override
    public void onResponse(IRequest request, String url, Object object) {
        // Network responses pass ignoreCache true, so the request's classes to invalidate are
        // cleared, as RequestHandler does. Storing happens when a url is given.
        onResponse(request, url, object, true, false);
    }

    @Override
    public void onResponse(IRequest request, String url, Object object, boolean ignoreCache, boolean isCachedResponse) {
        Logger.info("Incoming Request: " + request.getClass().getName() + " - Caching Ignored: " + ignoreCache);
        if (_cache != null) {
            List<Class<?>> classesToInvalidate = request.getClassesToInvalidate();

            if (ignoreCache && classesToInvalidate != null && classesToInvalidate.size() > 0) {
                Logger.info("Invalidating caches specified in the request: " + request.getClass().getName());
                _cache.invalidateCache(classesToInvalidate);
            }

            if (url != null && object != null) {
                Logger.info("Storing response in cache for request: " + request.getClass().getName());
                _cache.putInCache(url, object);
            }
        }
        // Example for async mode: with three requests recorded, the third distinct response makes
        // the size equal 3, and the sequence completes.
        _responses.put(request, object);
        if (_runAsync) {
            if (_numberOfRequests == _responses.size()) {
                onSequenceCompleted();
            }
        } else {
            // The next request starts from inside this callback, so a chain of cache hits recurses
            // through execute and getNextRequest once per hit.
            execute();
        }

    }

    @Override
    public void onError(SHPNetworkError shpNetworkError) {
        Logger.error("An error occurred with the request: " + shpNetworkError.getRequest().getClass().getName(), shpNetworkError.getVolleyError());
        // Cancels every queued request tagged with this sequence, then forwards only the failing
        // request's error; responses already collected are not passed on.
        _volleyHelper.cancelAllRequests(this);
        _listener.onError(shpNetworkError);
    }


}
