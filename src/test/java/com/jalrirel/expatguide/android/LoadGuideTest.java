/*
 * Robolectric tests of how the profile screen gets the guide. It is fetched from the content
 * server and saved to data.json. On a later start it is read back from data.json when the saved
 * API version matches. When the request fails, an error message and a Retry button are shown. The
 * error test points the JVM's HTTP proxy port at a local HttpServer whose answer is set through
 * two static fields, so each Retry meets a different failure. The finally block puts the content
 * server's port back for the rest of the test class.
 */
package com.jalrirel.expatguide.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.jalrirel.expatguide.android.request.DataRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class LoadGuideTest extends AppTestBase {

	/**
	 * Written by the test thread and read by the error server's handler thread, hence volatile. A
	 * negative status drops the connection, zero sends 200 after a one-second delay, and any other
	 * value is sent as the HTTP status.
	 */
	private static volatile int sStatus;
	private static volatile String sBody;

	/** J2: without saved data the guide is fetched, saved as data.json and listed. */
	@Test
	public void guideIsFetchedSavedAndListed() throws Exception {
		// The server's request count carries over between tests, so each check compares against
		// the count taken before the start.
		int fetched = server.requestCount("/api.json/");
		ProfileActivity_ activity = startProfile();

		assertEquals(fetched + 1, server.requestCount("/api.json/"));
		assertTrue(new File(activity.getFilesDir(), "data.json").exists());
		List<String> rows = rows(list(activity, R.id.list_profile));
		assertTrue(rows.get(0).startsWith("Welcome"));
		// From row 2 onward the list must hold exactly these headers and phases, in this order.
		assertEquals(Arrays.asList("Before arrival", "Research", "Decision", "Preparation", "After arrival",
				"Settling in", "Tasks for the week"), rows.subList(2, rows.size()));
	}

	/** J2: the guide fetched while the app closes is saved all the same. */
	@Test
	public void guideFetchedWhileTheAppClosesIsSaved() throws Exception {
		List<Runnable> background = new ArrayList<>();
		// AsyncTasks are collected instead of run, so their work can be held back until the screen
		// is gone.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		ActivityController<ProfileActivity_> profile = Robolectric.buildActivity(ProfileActivity_.class, RuntimeEnvironment.getApplication()
				.getPackageManager().getLaunchIntentForPackage("com.jalrirel.expatguide.android")).setup();
		// Waits until at least one background task is queued; the screen is destroyed before any
		// of them runs.
		waitFor(() -> !background.isEmpty());
		profile.pause().stop().destroy();
		// The queued tasks run only after destroy. Idling the main looper then delivers their
		// results.
		background.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(profile.get().getFilesDir(), "data.json").exists());
	}

	/** J2: saved data of API version 8 shows without the network; another version or none fetches. */
	@Test
	public void savedDataShowsWithoutNetworkUnlessItsVersionDiffers() throws Exception {
		startProfile();
		// An arrival date of today, with dates calculated from it, gives the tasks the due, 1d, 3d
		// and 5d labels checked below.
		data().setArrivalDate(Calendar.getInstance());
		data().calculateDates();
		dataManager().saveData();
		// Taken after the save and before the restart, so any fetch on the next start raises the
		// count.
		int fetched = server.requestCount("/api.json/");
		// Clears the data and cache held in memory, so the next start must read data.json.
		restart();

		List<String> rows = rows(list(startProfile(), R.id.list_profile));
		assertEquals(fetched, server.requestCount("/api.json/"));
		assertEquals(Arrays.asList("Tasks for the week", "Pack an arrival bag | due", "Get a local phone number | 1d",
				"Register your address | 3d", "Open a local bank account | 5d"), rows.subList(rows.size() - 5, rows.size()));

		// Version 7 and a missing version each differ from the saved version the app accepts. Each
		// pass must fetch once more, and ++fetched raises the expected count by one per pass.
		for (Integer version : new Integer[]{7, null}) {
			data().setApiVersion(version);
			dataManager().saveData();
			restart();
			startProfile();
			assertEquals(++fetched, server.requestCount("/api.json/"));
		}
	}

	/** J3: each kind of network error shows its message in the retry view; Retry asks again. */
	@Test
	public void networkErrorsShowTheirMessageAndRetryLoads() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below and set as the proxy
		// port.
		HttpServer errors = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		errors.createContext("/", exchange -> {
			// The body is read before the status check, so sBody must be non-null even when the
			// connection is to be dropped.
			byte[] body = sBody.getBytes();
			if (sStatus < 0) {
				// The exception ends the exchange without any response; the test expects this to
				// show the connection error.
				throw new IOException("connection dropped");
			}
			// Sleeps for one second, longer than the 100 ms timeout given to the request below.
			if (sStatus == 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ignored) {
				}
			}
			exchange.sendResponseHeaders(sStatus == 0 ? 200 : sStatus, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		errors.start();
		// Saved so that the finally block always restores the content server's port, even when an
		// assertion fails.
		String contentPort = System.getProperty("http.proxyPort");
		try {
			System.setProperty("http.proxyPort", String.valueOf(errors.getAddress().getPort()));
			answer(500, "");
			ProfileActivity_ activity = start(ProfileActivity_.class, RuntimeEnvironment.getApplication()
					.getPackageManager().getLaunchIntentForPackage("com.jalrirel.expatguide.android"));
			showsError(activity, R.string.network_error_server);

			answer(401, "");
			activity.findViewById(R.id.button_retry).performClick();
			showsError(activity, R.string.network_error_auth);
			// A number where the phases are expected is expected to give the parse error. An empty
			// content object is expected to give the download error.
			answer(200, "{\"data\": {\"phases\": 5}}");
			activity.findViewById(R.id.button_retry).performClick();
			showsError(activity, R.string.network_error_parse);
			answer(200, "{\"content\": {}}");
			activity.findViewById(R.id.button_retry).performClick();
			showsError(activity, R.string.network_error_download);

			answer(0, "{}");
			// Sent directly instead of through Retry, so a 100 ms timeout with zero retries can be
			// set on it. The result still reaches the screen, because it goes through the
			// application's request handler.
			DataRequest request = new DataRequest(dataManager().getAppSettings().getEndPoint(activity), "");
			request.getRequest().setRetryPolicy(new DefaultRetryPolicy(100, 0, 1f));
			((CustomApplication) activity.getApplication()).getRequestHandler().handleRequest(request);
			showsError(activity, R.string.network_error_timeout);

			answer(-1, "");
			activity.findViewById(R.id.button_retry).performClick();
			showsError(activity, R.string.network_error_connection);

			// Back on the content server, Retry must load the guide and list the phases.
			System.setProperty("http.proxyPort", contentPort);
			activity.findViewById(R.id.button_retry).performClick();
			waitFor(() -> list(activity, R.id.list_profile).getVisibility() == View.VISIBLE);
			assertEquals("Before arrival", rows(list(activity, R.id.list_profile)).get(2));
		} finally {
			System.setProperty("http.proxyPort", contentPort);
			errors.stop(0);
		}
	}

	/**
	 * Sets what the error server sends to the next request it receives.
	 */
	private static void answer(int status, String body) {
		sStatus = status;
		sBody = body;
	}

	/**
	 * Passes only when the expected message is shown and the retry layout is visible at the same
	 * time; otherwise waitFor fails the test.
	 */
	private static void showsError(ProfileActivity_ activity, int message) throws Exception {
		TextView text = (TextView) activity.findViewById(R.id.text_networkError);
		View retry = activity.findViewById(R.id.layout_retry);
		waitFor(() -> text.getText().toString().equals(activity.getString(message)) && retry.getVisibility() == View.VISIBLE);
	}
}
