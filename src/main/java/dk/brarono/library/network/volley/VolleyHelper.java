package dk.brarono.library.network.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import dk.brarono.library.network.caching.BitmapLruCache;

/**
 * Helper class used as Singleton for setting up and executing Volley requests.
 */
public class VolleyHelper {
    /**
     * One instance per process. It holds the queue so that queued requests outlive the caller.
     */
    private static VolleyHelper _instance;
    private RequestQueue _requestQueue;
    private ImageLoader _imageLoader;

    /**
     * Should only be called from static method.
     *
     * @param context
     */
    protected void initialize(Context context) {
        _requestQueue = Volley.newRequestQueue(context);
        // The image loader shares the request queue with the data requests.
        _imageLoader = new ImageLoader(_requestQueue, new BitmapLruCache());
    }

    /**
     * Adds a request to the Queue. It's added to the VolleyHelper, as this one is a Singleton and
     * doesn't run out of scope. In this way the request is guaranteed to execute.
     *
     * @param request the request to be added
     */
    public void addToQueue(Request request) {
        _requestQueue.add(request);
    }

    public void cancelAllRequests(Object obj) {
        // Volley cancels every queued request whose tag equals obj. BaseRequestSequence tags its
        // requests with itself for this.
        _requestQueue.cancelAll(obj);
    }

    public ImageLoader getImageLoader() {
        return _imageLoader;
    }

    /**
     * Only the context of the first call is used. Later calls get the same instance whatever
     * context they pass.
     */
    public static VolleyHelper getInstance(Context context) {
        if (_instance == null) {
            _instance = new VolleyHelper();
            _instance.initialize(context);
        }
        return _instance;
    }
}
