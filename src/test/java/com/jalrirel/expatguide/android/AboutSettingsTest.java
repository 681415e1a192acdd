package com.jalrirel.expatguide.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.NavUtils;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class AboutSettingsTest extends AppTestBase {

	/** J16: the profile menu opens About with the manifest's version; Back finishes it, Up goes up to the profile. */
	@Test
	public void aboutShowsVersion() throws Exception {
		ProfileActivity_ profile = startProfile();
		shadowOf(profile).clickMenuItem(R.id.action_close);
		shadowOf(profile).clickMenuItem(R.id.action_about);
		Activity about = startNext(profile);
		assertEquals("Version 1.0 (1)", ((TextView) about.findViewById(R.id.text_versionNumber)).getText().toString());
		about.onBackPressed();
		assertTrue(about.isFinishing());
		shadowOf(profile).clickMenuItem(R.id.action_about);
		about = startNext(profile);
		// Up is AppCompat's, to the manifest parent; the host does not carry out navigateUpTo.
		assertTrue(shadowOf(about).clickMenuItem(android.R.id.home));
		assertEquals(ProfileActivity_.class.getName(), NavUtils.getParentActivityIntent(about).getComponent().getClassName());
	}

	/** J17: Cancel keeps the test data setting; OK deletes data.json and Back brings the profile with the test content. */
	@Test
	public void testDataResetsAndReloads() throws Exception {
		leave(startProfile());
		Activity settings = openSettings();
		CheckBox test = box(settings, R.id.checkbox_useTestData);
		test.performClick();
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(test.isChecked());
		assertFalse(dataManager().getAppSettings().useTestData());
		waitFor(() -> read(file("app_settings.json")).contains("\"use_test_data\":false"));
		test.performClick();
		ShadowAlertDialog.getLatestAlertDialog().cancel(); // Back cancels as Cancel does
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(test.isChecked() || dataManager().getAppSettings().useTestData());
		test.performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(file("data.json").exists());
		settings.onBackPressed();
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, shadowOf(settings).peekNextStartedActivity().getFlags());
		Activity profile = startNext(settings);
		ListView list = list(profile, R.id.list_profile);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		assertEquals("test=yes", server.lastQuery("/api.json/"));
		assertTrue(rows(list).toString().contains("Test: Research"));

		// off again: the live content is fetched again, not taken from the memory cache
		leave(profile);
		int fetches = server.requestCount("/api.json/");
		settings = openSettings();
		box(settings, R.id.checkbox_useTestData).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		settings.onBackPressed();
		ListView live = list(startNext(settings), R.id.list_profile);
		waitFor(() -> live.getAdapter() != null && live.getAdapter().getCount() > 3);
		assertEquals(fetches + 1, server.requestCount("/api.json/"));
		assertFalse(rows(live).toString().contains("Test:"));
	}

	/** J17: every box is saved to app_settings.json and shown again after a restart. */
	@Test
	public void settingsSurviveRestart() throws Exception {
		Activity settings = openSettings();
		box(settings, R.id.checkbox_showInactiveTasks).performClick();
		box(settings, R.id.checkbox_resetOnStartup).performClick();
		box(settings, R.id.checkbox_useTestData).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		File file = file("app_settings.json");
		waitFor(() -> read(file).matches(".*\"use_test_data\":true,\"show_inactive_tasks\":true,\"reset_on_startup\":true.*"));
		restart();
		settings = openSettings();
		for (int id : new int[]{R.id.checkbox_useTestData, R.id.checkbox_showInactiveTasks, R.id.checkbox_resetOnStartup}) {
			assertTrue(box(settings, id).isChecked());
		}
	}

	/** J17: with inactive tasks shown, a phase lists its hidden tasks in grey; without, it leaves them out. */
	@Test
	public void inactiveTasksShowInGrey() throws Exception {
		ProfileActivity_ profile = startProfile();
		for (boolean show : new boolean[]{true, false}) {
			Activity settings = openSettings();
			box(settings, R.id.checkbox_showInactiveTasks).performClick();
			settings.onBackPressed();
			assertTrue(settings.isFinishing());
			ListView list = list(profile, R.id.list_profile);
			int row = rows(list).indexOf("Research");
			list.performItemClick(null, row, 0);
			ListView tasks = list(startNext(profile), R.id.list_tasks);
			List<String> texts = rows(tasks);
			int hidden = texts.indexOf("Explore neighbourhoods in your city");
			assertEquals(show, hidden >= 0);
			if (show) {
				TextView name = (TextView) tasks.getAdapter().getView(hidden, null, tasks).findViewById(R.id.text_taskName);
				assertEquals(profile.getResources().getColor(R.color.grey), name.getCurrentTextColor());
			}
		}
	}

	/** J17: with reset on startup a start with saved data fetches the guide again; without, it shows the saved data. */
	@Test
	public void resetOnStartup() throws Exception {
		leave(startProfile());
		for (boolean reset : new boolean[]{true, false}) {
			Activity settings = openSettings();
			box(settings, R.id.checkbox_resetOnStartup).performClick();
			settings.onBackPressed();
			waitFor(() -> read(file("app_settings.json")).contains("\"reset_on_startup\":" + reset));
			int fetches = server.requestCount("/api.json/");
			restart();
			leave(startProfile());
			assertEquals(reset ? fetches + 1 : fetches, server.requestCount("/api.json/"));
		}
	}

	/** J17: Reset asks first; Cancel keeps everything, OK deletes data.json and the cache, and Up brings the profile loading the guide. */
	@Test
	public void resetButton() throws Exception {
		leave(startProfile());
		int fetches = server.requestCount("/api.json/");
		Activity settings = openSettings();
		settings.findViewById(R.id.button_reset).performClick();
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(file("data.json").exists() && dataManager().isReady());
		settings.findViewById(R.id.button_reset).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(file("data.json").exists());
		shadowOf(settings).clickMenuItem(android.R.id.home);
		ListView list = list(startNext(settings), R.id.list_profile);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		assertEquals(fetches + 1, server.requestCount("/api.json/"));
	}

	private static Activity openSettings() {
		return start(AppSettingsActivity_.class, new Intent(RuntimeEnvironment.getApplication(), AppSettingsActivity_.class));
	}

	private static CheckBox box(Activity activity, int id) {
		return (CheckBox) activity.findViewById(id);
	}

	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user leaves the screen: it is paused, so its fragment leaves the event bus. */
	private static void leave(Activity activity) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
	}

	private static File file(String name) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
	}

	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()));
		} catch (Exception e) {
			return "";
		}
	}
}
