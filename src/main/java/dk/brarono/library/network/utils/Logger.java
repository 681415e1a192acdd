/*
 * Android logging for the network library under one fixed tag. Every method first checks a static
 * flag, so nothing is written until setLogging(true) is called.
 */
package dk.brarono.library.network.utils;

import android.util.Log;

/**
 * Logging of the network library, silent until setLogging(true).
 */
public class Logger {
    private static final String TAG = "BraronoNetwork";
    /**
     * Static, so one call to setLogging covers every caller in the process.
     */
    private static boolean _logging = false;

    public static void setLogging(boolean logging) {
        _logging = logging;
    }

    public static void info(String message) {
        if (_logging) {
            Log.i(TAG, message);
        }
    }

    public static void error(String message) {
        if (_logging) {
            Log.e(TAG, message);
        }
    }

    public static void error(String message, Throwable throwable) {
        if (_logging) {
            Log.e(TAG, message, throwable);
        }
    }
}
