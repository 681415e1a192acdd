/*
 * Singleton bean that owns the app's Data and AppSettings and keeps them in JSON files under the
 * app's files directory. The getters load from disk on first use, setData stamps and prepares new
 * data before it is used, and the save methods write on the caller's thread or on an AsyncTask.
 * File errors are logged and swallowed, so callers get null data or default settings instead of
 * exceptions. The request methods build their URLs from the current settings and hand the request
 * to the application's shared request handler.
 */
package com.jalrirel.expatguide.android;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.jalrirel.expatguide.android.entities.Category;
import com.jalrirel.expatguide.android.entities.Data;
import com.jalrirel.expatguide.android.request.BannersRequest;
import com.jalrirel.expatguide.android.request.DataRequest;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.File;
import java.io.IOException;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@SuppressWarnings("unused")
@EBean(scope = EBean.Scope.Singleton)
public class DataManager {

	@App
	CustomApplication application;

	@RootContext
	Context mContext;

	private ObjectMapper mObjectMapper;
	private ObjectWriter mObjectWriter;
	private Data mData;
	private AppSettings mAppSettings;

	/**
	 * Memory is cleared as well as the file, so the next getData finds nothing and returns null
	 * until setData is called; the result of delete is ignored.
	 */
	public void reset() {
		mData = null;
		File file = new File(mContext.getFilesDir() + "/data.json");
		file.delete();
	}

	/**
	 * Only checks memory and never loads, so it can be false while a saved file still exists.
	 */
	public boolean isReady() {
		return mData != null;
	}
	
	/**
	 * The order matters: the version and the extra "NO_CATEGORY_KEY" category are set before
	 * calculateData runs with the current settings. Passing the same Data object twice adds that
	 * category twice.
	 */
	public void setData(Data data) {
		mData = data;
		mData.setApiVersion(Constants.API_VERSION);
		mData.getCategories().add(new Category("NO_CATEGORY_KEY", "Uncategorized"));
		mData.calculateData(getAppSettings());
	}

	/**
	 * If no file exists or it cannot be parsed, all-false settings are used; they stay in memory
	 * and are written only when saveAppSettings is called.
	 */
	public AppSettings getAppSettings() {
		if (mAppSettings == null) {
			loadAppSettings();
			if (mAppSettings == null) {
				mAppSettings = new AppSettings(false, false, false);
			}
		}
		return mAppSettings;
	}

	public void setAppSettings(AppSettings appSettings) {
		mAppSettings = appSettings;
	}

	/**
	 * Returns null when no data was set and data.json is missing or cannot be parsed.
	 */
	public Data getData() {
		if (mData == null) {
			loadData();
		}
		return mData;
	}

	public void saveData() {
		saveData("data", mData);
	}

	/**
	 * The background task saves whatever mData holds when it runs, not what it held when it was
	 * scheduled.
	 */
	public void saveDataAsync() {
		new AsyncSaver().execute();
	}

	public void saveAppSettings() {
		saveData("app_settings", mAppSettings);
	}

	public void saveAppSettingsAsync() {
		new AsyncSaverSettings().execute();
	}

	public void loadData() {
		mData = loadData("data", Data.class);
	}

	public void loadAppSettings() {
		mAppSettings = loadData("app_settings", AppSettings.class);
	}

	/**
	 * With USE_GETTERS_AS_SETTERS off, Jackson does not fill collection fields through their
	 * getters; with NON_NULL, null fields are left out of the written files.
	 */
	private ObjectMapper getObjectMapper() {
		if (mObjectMapper == null) {
			mObjectMapper = new ObjectMapper();
			mObjectMapper.configure(MapperFeature.USE_GETTERS_AS_SETTERS, false);
			mObjectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		}
		return mObjectMapper;
	}

	/**
	 * Built once from the configured mapper, so the saved files follow the same inclusion rule.
	 */
	private ObjectWriter getObjectWriter() {
		if (mObjectWriter == null) {
			mObjectWriter = getObjectMapper().writer();
		}
		return mObjectWriter;
	}

	/**
	 * The file is read from getFilesDir()/fileName + ".json". Missing files and parse errors are
	 * swallowed, and the caller gets null.
	 */
	@SuppressWarnings("SameParameterValue")
	private <T> T loadData(String fileName, Class<?> tClass) {
		T result = null;
		try {
			// The unchecked cast relies on T matching tClass; for example, loadData("data",
			// Data.class) reads filesDir/data.json into a Data.
			result = (T) getObjectMapper().readValue(new File(mContext.getFilesDir() + "/" + fileName + ".json"), tClass);
		} catch (IOException e) {
			if (Constants.DEBUGGING) {
				Log.e("DataManager", "Load error: " + e.getMessage());
			}
		}

		return result;
	}

	@SuppressWarnings("SameParameterValue")
	private <T> T loadData(String fileName, TypeReference<T> typeReference) {
		T result = null;
		try {
			result = getObjectMapper().readValue(new File(mContext.getFilesDir() + "/" + fileName + ".json"), typeReference);
		} catch (IOException e) {
			if (Constants.DEBUGGING) {
				Log.e("DataManager", "Load error: " + e.getMessage());
			}
		}

		return result;
	}

	/**
	 * Overwrites filesDir/fileName.json; when DEBUGGING is false, write errors pass silently.
	 */
	private void saveData(String fileName, Object object) {
		try {
			getObjectWriter().writeValue(new File(mContext.getFilesDir() + "/" + fileName + ".json"), object);
		} catch (IOException e) {
			if (Constants.DEBUGGING) {
				Log.e("DataManager", "Save error: " + e.getMessage());
			}
		}
	}

	/**
	 * Settings are read on every call, so turning on test data changes the URL extension of the
	 * next request; this method only hands the request over.
	 */
	public void requestData() {
		application.getRequestHandler().handleRequest(new DataRequest(getAppSettings().getEndPoint(mContext), getAppSettings().getUrlExtension()));
	}

	public void requestBanners(String objectId) {
		application.getRequestHandler().handleRequest(new BannersRequest(getAppSettings().getEndPoint(mContext), getAppSettings().getUrlExtension(), objectId));
	}

	/**
	 * Runs saveData in AsyncTask's background so the file write happens off the calling thread.
	 */
	private class AsyncSaver extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			saveData();
			return null;
		}

	}

	private class AsyncSaverSettings extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			saveAppSettings();
			return null;
		}

	}
}
