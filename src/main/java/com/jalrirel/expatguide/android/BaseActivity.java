package com.jalrirel.expatguide.android;

import android.support.v7.app.ActionBarActivity;

import com.google.android.gms.analytics.Tracker;

/**
 * Screens that send analytics events extend this to reach the application's one tracker.
 */
public class BaseActivity extends ActionBarActivity {

	public Tracker getTracker() {
		return ((CustomApplication) getApplication()).getTracker();
	}

}
