// Stand-in for the Google Analytics tracker: send logs the hit's fields under the tag "Tracker".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    public void send(Map<String, String> params) {
        Log.i("Tracker", "send " + params);
    }
}
