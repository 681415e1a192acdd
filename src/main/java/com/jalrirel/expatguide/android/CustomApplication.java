/*
 * Application object that starts Crashlytics, then builds one in-memory cache and one request
 * handler wired to that cache. Every caller of getRequestHandler shares this handler and its
 * cache. The analytics tracker is created only on the first getTracker call and reused after that.
 */
package com.jalrirel.expatguide.android;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import dk.brarono.library.network.RequestHandler;
import dk.brarono.library.network.caching.memory.InMemoryCache;

import org.androidannotations.annotations.EApplication;

@SuppressWarnings("unused")
@EApplication
public class CustomApplication extends Application {

	private InMemoryCache memoryCache;
	private RequestHandler requestHandler;
	Tracker mTracker;

	public void onCreate() {
		super.onCreate();
		Crashlytics.start(this);
		memoryCache = new InMemoryCache();

		requestHandler = new RequestHandler(this);
		// Request logging follows the same debug switch that gates the log calls in DataManager.
		requestHandler.shouldLog(Constants.DEBUGGING);
		requestHandler.setCacheManager(memoryCache);
	}

	public InMemoryCache getMemoryCache() {
		return memoryCache;
	}

	public RequestHandler getRequestHandler() {
		return requestHandler;
	}

	/**
	 * Synchronized so that two threads calling at the same time cannot each create a tracker; the
	 * verbose log level is set only when the tracker is first built.
	 */
	synchronized Tracker getTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
			mTracker = analytics.newTracker(R.xml.app_tracker);
		}
		return mTracker;
	}

}
