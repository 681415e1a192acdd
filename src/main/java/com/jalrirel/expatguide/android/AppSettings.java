/*
 * Holds three user toggles that Jackson reads from and writes to JSON, and derives the parts of
 * request URLs from them. getEndPoint picks the base address from a boolean resource, while
 * getUrlExtension picks a query fragment from the test-data flag, so the two choices are
 * independent of each other. Unknown keys in the stored JSON are ignored when loading.
 */
package com.jalrirel.expatguide.android;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppSettings {

	private static final boolean USE_PRODUCTION = true;
	private static final String END_POINT_PRODUCTION = "http://service-live.example/";
	private static final String END_POINT_STAGING = "http://service-test.example/";
	private static final String URL_EXTENSION_PRODUCTION = "";
	private static final String URL_EXTENSION_TEST = "test=yes";

	/**
	 * These snake_case names are the keys in the saved file; if one is renamed, an older file's
	 * value for it is ignored on load and the field stays false.
	 */
	@JsonProperty("use_test_data")
	private boolean mUseTestData;

	@JsonProperty("show_inactive_tasks")
	private boolean mShowInactiveTasks;

	@JsonProperty("reset_on_startup")
	private boolean mResetOnStartup;

	/**
	 * Jackson uses this no-argument constructor to create the object before filling the annotated
	 * fields.
	 */
	@SuppressWarnings("unused")
	public AppSettings() {
	}

	public AppSettings(boolean useTestData, boolean showInactiveTasks, boolean resetOnStartup) {
		mUseTestData = useTestData;
		mShowInactiveTasks = showInactiveTasks;
		mResetOnStartup = resetOnStartup;
	}

	public boolean showInactiveTasks() {
		return mShowInactiveTasks;
	}

	@SuppressWarnings("unused")
	public boolean useTestData() {
		return mUseTestData;
	}

	public boolean resetOnStartup() {
		return mResetOnStartup;
	}

	public void setResetOnStartup(boolean resetOnStartup) {
		mResetOnStartup = resetOnStartup;
	}

	public void setUseTestData(boolean useTestData) {
		mUseTestData = useTestData;
	}

	public void setShowInactiveTasks(boolean showInactiveTasks) {
		mShowInactiveTasks = showInactiveTasks;
	}

	/**
	 * The choice comes from the resource R.bool.end_point_production, not from any stored setting,
	 * so nothing in this object changes it at runtime.
	 */
	public String getEndPoint(Context context) {
		if (context.getResources().getBoolean(R.bool.end_point_production)) {
			return END_POINT_PRODUCTION;
		} else {
			return END_POINT_STAGING;
		}
	}

	/**
	 * The test fragment is returned only while test data is on; otherwise the production fragment
	 * is returned.
	 */
	public String getUrlExtension() {
		return mUseTestData ? URL_EXTENSION_TEST : URL_EXTENSION_PRODUCTION;
	}

}
