// Stand-in for Google Analytics (Play services): hands out a logger and trackers that log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();
    private final Logger mLogger = new Logger();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Logger getLogger() {
        return mLogger;
    }

    /** resId names the tracker configuration, which the stand-in does not read. */
    public Tracker newTracker(int resId) {
        return new Tracker();
    }
}
