/*
 * Callback through which requests and request sequences hand back their mapped result or their
 * error. The onResponse overloads differ only in how much request detail they pass along with the
 * object.
 */
package dk.brarono.library.network.volley.listeners;

import dk.brarono.library.network.events.SHPNetworkError;
import dk.brarono.library.network.volley.requests.IRequest;
import dk.brarono.library.network.volley.requests.IRequestSequence;

/**
 * Receives the results and errors of requests and request sequences.
 */
public interface RequestListener {
    void onResponse(IRequestSequence requestSequence, Object object);

    void onResponse(IRequest request, Object object);

    void onResponse(IRequest request, String url, Object object);

    void onResponse(IRequest request, String url, Object object, boolean ignoreCache, boolean isCachedResponse);

    void onError(SHPNetworkError shpNetworkError);
}
