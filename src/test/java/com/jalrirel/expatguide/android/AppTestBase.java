package com.jalrirel.expatguide.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrirel.expatguide.android.entities.Data;
import com.jalrirel.expatguide.android.entities.Task;

import contentserver.ContentServer;
import dk.brarono.library.network.BusProvider;
import dk.brarono.library.network.volley.VolleyHelper;
import launcher.AppHost;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the app under Robolectric against the content server replacement, reached as the JVM's
 * HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static ContentServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ContentServer(new File("stubs/content"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start()));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * The sandbox keeps static fields from test to test, so the app's singletons are dropped and
	 * the next test's application builds them afresh.
	 */
	@After
	public void dropSingletons() throws Exception {
		VolleyHelper volley = (VolleyHelper) staticField(VolleyHelper.class, "_instance").get(null);
		if (volley != null) {
			Field queue = VolleyHelper.class.getDeclaredField("_requestQueue");
			queue.setAccessible(true);
			((RequestQueue) queue.get(volley)).stop();
		}
		staticField(VolleyHelper.class, "_instance").set(null, null);
		restart();
	}

	/**
	 * As a new start of the app's process sees it: no data or cached response in memory, no screen
	 * on the bus.
	 */
	protected static void restart() throws Exception {
		staticField(DataManager_.class, "instance_").set(null, null);
		((CustomApplication) RuntimeEnvironment.getApplication()).getMemoryCache().clearCache();
		for (String name : new String[]{"handlersByType", "producersByType"}) {
			Field field = BusProvider.getInstance().getClass().getDeclaredField(name);
			field.setAccessible(true);
			((Map<?, ?>) field.get(BusProvider.getInstance())).clear();
		}
	}

	private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		assertTrue("condition not reached", AppHost.waitFor(condition));
	}

	protected static DataManager dataManager() {
		return DataManager_.getInstance_(RuntimeEnvironment.getApplication());
	}

	protected static Data data() {
		return dataManager().getData();
	}

	/**
	 * data.json as the next start reads it, or null while it is missing or half written.
	 */
	protected static Data saved() {
		try {
			return new ObjectMapper().configure(MapperFeature.USE_GETTERS_AS_SETTERS, false).readValue(
					new File(RuntimeEnvironment.getApplication().getFilesDir(), "data.json"), Data.class);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Waits until data.json, as the next start reads it, passes the check.
	 */
	protected static void waitForSaved(Predicate<Data> check) throws InterruptedException {
		waitFor(() -> {
			Data data = saved();
			return data != null && check.test(data);
		});
	}

	protected static Task task(Data data, String id) {
		for (Task task : data.getTasks()) {
			if (id.equals(task.getId())) {
				return task;
			}
		}
		return null;
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Starts the activity that the given one asked for, as the system would.
	 */
	protected static Activity startNext(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/**
	 * Opens the app from its launcher intent and waits until the profile lists the guide.
	 */
	protected static ProfileActivity_ startProfile() throws Exception {
		ProfileActivity_ activity = start(ProfileActivity_.class, RuntimeEnvironment.getApplication()
				.getPackageManager().getLaunchIntentForPackage("com.jalrirel.expatguide.android"));
		ListView list = list(activity, R.id.list_profile);
		waitFor(() -> list.getAdapter() != null && !list.getAdapter().isEmpty() && list.getVisibility() == View.VISIBLE);
		return activity;
	}

	protected static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/**
	 * The texts each row of the list shows, its shown child views' texts joined by " | ".
	 */
	protected static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			List<String> texts = new ArrayList<>();
			AppHost.collectTexts(adapter.getView(i, null, list), texts);
			rows.add(String.join(" | ", texts));
		}
		return rows;
	}

	/**
	 * The analytics hits the tracker stand-in logged.
	 */
	protected static List<String> hits() {
		List<String> hits = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
			hits.add(item.msg);
		}
		return hits;
	}
}
