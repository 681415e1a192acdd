/*
 * An event carrying the object that a request or a request sequence returned. For a single request
 * it also records whether that object came from the cache.
 */
package dk.brarono.library.network.events;

import dk.brarono.library.network.volley.requests.IRequest;
import dk.brarono.library.network.volley.requests.IRequestSequence;

/**
 * Posted when a request or a request sequence has returned an object.
 */
public class DownloadCompletedEvent {
    /**
     * Holds either the request or the sequence, depending on the constructor used.
     */
    private Object _source;
    private Object _object;
    private boolean _cached;

    public DownloadCompletedEvent(IRequest request, Object object, boolean cached) {
        _source = request;
        _object = object;
        _cached = cached;
    }

    /**
     * Leaves _cached false, so isCached reports false for a sequence result.
     */
    public DownloadCompletedEvent(IRequestSequence sequence, Object object) {
        _source = sequence;
        _object = object;
    }

    public Object getObject() {
        return _object;
    }

    public boolean isCached() {
        return _cached;
    }
}
