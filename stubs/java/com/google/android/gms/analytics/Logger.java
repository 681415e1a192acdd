// Stand-in for the Google Analytics logger: the log level is accepted and ignored.
package com.google.android.gms.analytics;

public class Logger {

    public enum LogLevel { VERBOSE }

    public void setLogLevel(LogLevel level) {
    }
}
