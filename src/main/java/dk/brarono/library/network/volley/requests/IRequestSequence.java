package dk.brarono.library.network.volley.requests;

import com.fasterxml.jackson.databind.ObjectMapper;

import dk.brarono.library.network.caching.ICacheManager;
import dk.brarono.library.network.volley.VolleyHelper;
import dk.brarono.library.network.volley.listeners.RequestListener;

/**
 * Contract used by RequestHandler to set up and run a sequence of requests.
 */
public interface IRequestSequence {
    void init(boolean ignoreCache, ICacheManager cache, ObjectMapper mapper, RequestListener listener, VolleyHelper volleyHelper);

    void execute();

    void onSequenceCompleted();
}
