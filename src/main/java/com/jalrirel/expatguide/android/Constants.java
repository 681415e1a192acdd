/*
 * App-wide values: the log tag, a debug switch that gates logging, and the API version stamped
 * onto loaded data.
 */
package com.jalrirel.expatguide.android;

public class Constants {

	public static final String LOG_TAG = "ExpatGuide";
	public static final boolean DEBUGGING = true;
	public static final Integer API_VERSION = 8;

}
