/*
 * Robolectric tests for the Personalize screen opened from the profile's menu: each kind of choice
 * dialog, a dialog restored from saved state, the help switch and resetting data. The profile
 * controller and the current Personalize activity are kept in fields. This lets personalize and
 * back move between the two screens several times within one test, pausing and resuming the
 * profile around each visit. Checks cover row texts, the visible task ids from the data model, the
 * last analytics hit and data.json as parsed by Jackson. Dialogs are found by the fragment tag
 * "dialog".
 */
package com.jalrirel.expatguide.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.NullNode;
import com.jalrirel.expatguide.android.adapter.CustomAdapter;
import com.jalrirel.expatguide.android.entities.ProfileCategory;
import com.jalrirel.expatguide.android.entities.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class PersonalizeTest extends AppTestBase {

	/**
	 * Created on the first personalize call and reused after that, so later calls only open
	 * Personalize again from it.
	 */
	private ActivityController<ProfileActivity_> profile;
	/**
	 * The Personalize activity last started; tap, back and the file checks read from it.
	 */
	private PersonalizeActivity_ screen;

	/** Opens Personalize from the profile's menu; first opens the app from the launcher, kept as a controller so that it can pause and resume. */
	private ListView personalize() throws Exception {
		if (profile == null) {
			// Started from the package's launch intent, as the launcher would start it.
			profile = Robolectric.buildActivity(ProfileActivity_.class, RuntimeEnvironment.getApplication()
					.getPackageManager().getLaunchIntentForPackage("com.jalrirel.expatguide.android")).setup();
			ListView list = list(profile.get(), R.id.list_profile);
			// Waits until the profile list has rows and is shown before its menu is used.
			waitFor(() -> list.getAdapter() != null && !list.getAdapter().isEmpty() && list.getVisibility() == View.VISIBLE);
			shadowOf(profile.get()).clickMenuItem(R.id.action_close);
		}
		shadowOf(profile.get()).clickMenuItem(R.id.action_personalize);
		// The profile is paused here and resumed in back, so its lifecycle brackets each visit to
		// Personalize.
		profile.pause();
		screen = (PersonalizeActivity_) startNext(profile.get());
		// the fragment tag gives the fragment's root list its own id
		return (ListView) screen.findViewById(R.id.fragment_personalize);
	}

	/** Back from Personalize: the profile resumes; returns its rows. */
	private List<String> back() {
		// Finishing Personalize and resuming the profile lets it show the changed data; idling
		// runs posted work before the rows are read.
		screen.finish();
		profile.resume();
		shadowOf(Looper.getMainLooper()).idle();
		return rows(list(profile.get(), R.id.list_profile));
	}

	/** Taps the row with the given text; returns the choice dialog's view if one opened. */
	private View tap(ListView list, String text) throws Exception {
		// Matched by prefix because a row with a value reads as label | value; the first matching
		// row is tapped.
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).startsWith(text)) {
				// The row's view is built from the adapter and passed with the click rather than
				// null.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
				// Gives null when no tagged dialog is added after the tap, so callers can tell a
				// dialog row from others.
				return dialog == null || !dialog.isAdded() ? null : dialog.getView();
			}
		}
		// A missing row fails the test and lists the rows that were there.
		throw new AssertionError(text + " not in " + rows);
	}

	private void click(View dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Last recorded analytics hit; an empty hit list throws.
	 */
	private static String lastHit() {
		List<String> hits = hits();
		return hits.get(hits.size() - 1);
	}

	/** data.json as far as it is written whole. */
	private static JsonNode saved(File file) {
		// Any read or parse failure, such as a missing or half-written file, gives NullNode, whose
		// has is false for every key.
		try {
			return new ObjectMapper().readTree(file);
		} catch (Exception e) {
			return NullNode.getInstance();
		}
	}

	/**
	 * Ids of the tasks the guide shows, in the order getVisibleTasks returns them.
	 */
	private static List<String> visibleIds() {
		List<String> ids = new ArrayList<>();
		for (Task task : data().getVisibleTasks(false)) {
			ids.add(task.getId());
		}
		return ids;
	}

	/** J13: each kind of choice dialog changes its row, the visible tasks, the dates, data.json and the profile. */
	@Test
	public void choicesChangeTheGuide() throws Exception {
		ListView list = personalize();
		// Rows show only their label until a value is set.
		assertEquals("[About you, Your name, Nationality, Your move, Who moves with you, Destination city, Arrival date, Show help, Reset data]", rows(list).toString());
		// Task 6 starts hidden and is expected to appear once the nationality is chosen.
		assertFalse(visibleIds().contains("6"));

		View dialog = tap(list, "Nationality");
		((ListView) dialog.findViewById(R.id.list_choices)).performItemClick(null, 2, 2);
		// Picking from a single-choice list applies the choice at once, without a confirm button.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rows(list).contains("Nationality | Other nationality"));
		assertEquals("send {category=personalise, action=nationality, label=Other nationality}", lastHit());
		assertTrue(visibleIds().contains("6"));

		dialog = tap(list, "Who moves");
		ListView values = (ListView) dialog.findViewById(R.id.list_choices);
		// Both checkboxes are ticked before confirm; the row joins the labels with a space and the
		// hit joins them with a comma and space.
		for (int i : new int[]{0, 1}) {
			values.getAdapter().getView(i, null, values).findViewById(R.id.checkbox_choice).performClick();
		}
		click(dialog, R.id.button_confirmChoice);
		assertTrue(rows(list).contains("Who moves with you | Partner Children"));
		assertEquals("send {category=personalise, action=who, label=Partner, Children}", lastHit());
		assertTrue(visibleIds().contains("8"));

		dialog = tap(list, "Destination");
		((ListView) dialog.findViewById(R.id.list_choices)).performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(visibleIds().containsAll(Arrays.asList("3", "14")));
		// The same dialog opened again and Remove clear the destination: the row shows its label
		// alone, the hit has an empty label, and tasks 3 and 14 are hidden again.
		click(tap(list, "Destination"), R.id.button_removeChoice);
		assertTrue(rows(list).contains("Destination city"));
		assertEquals("send {category=personalise, action=location, label=}", lastHit());
		assertFalse(visibleIds().contains("3") || visibleIds().contains("14"));

		// A name change sends no analytics hit, so the count must stay as it was.
		int count = hits().size();
		dialog = tap(list, "Your name");
		((TextView) dialog.findViewById(R.id.edit_choice)).setText("Ann");
		click(dialog, R.id.button_confirmChoice);
		assertTrue(rows(list).contains("Your name | Ann"));
		assertEquals(count, hits().size());

		Calendar arrival = Calendar.getInstance();
		arrival.add(Calendar.DATE, 21);
		// Day, one-based month and year with no zero padding, the form both the row and the hit
		// use.
		String date = arrival.get(Calendar.DATE) + "/" + (arrival.get(Calendar.MONTH) + 1) + "/" + arrival.get(Calendar.YEAR);
		dialog = tap(list, "Arrival date");
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(arrival.get(Calendar.YEAR), arrival.get(Calendar.MONTH), arrival.get(Calendar.DATE));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // saves data.json at once
		click(dialog, R.id.button_confirmChoice);
		assertTrue(rows(list).contains("Arrival date | " + date));
		assertEquals("send {category=personalise, action=arrival_date, label=" + date + "}", lastHit());

		File file = new File(screen.getFilesDir(), "data.json");
		// saved reads the file anew on each call, so this sees the write from the confirm.
		assertTrue(saved(file).has("arrival"));
		assertTrue(saved(file).get("todos").get(8).has("date")); // task 9, 21 days before arrival

		List<String> rows = back();
		// The profile greeting shows the name set above and the 21 days left until arrival.
		assertTrue(rows.contains("Hello Ann | 21 days until you arrive"));
		assertEquals("Book the movers | due", rows.get(rows.size() - 1)); // the only task this week

		// Remove: no arrival date and no task dates derived from it, in memory and in data.json
		click(tap(personalize(), "Arrival date"), R.id.button_removeChoice);
		assertFalse(saved(file).has("arrival") || saved(file).get("todos").get(8).has("date"));
		rows = back();
		// Without an arrival date the greeting asks for one, and the task date that came from it
		// is gone.
		assertTrue(rows.contains("Hello Ann | Set your arrival date to see the countdown"));
		assertFalse(rows.contains("Book the movers | due"));
	}

	/** J13: a choice dialog that the system restores from its saved state shows the choice as it was, and Remove closes it; a task keeps its conditions through a parcel. */
	@Test
	public void restoredChoiceDialogKeepsTheChoice() throws Exception {
		ListView list = personalize();
		((ListView) tap(list, "Destination").findViewById(R.id.list_choices)).performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Reopening Destination shows the dialog with the choice already made, which the saved
		// state must carry.
		tap(list, "Destination");
		Bundle state = new Bundle();
		// The state is written to a Parcel and read back, so it goes through the same marshalling
		// as a real restore; values that cannot be parcelled fail here.
		new Instrumentation().callActivityOnSaveInstanceState(screen, state);
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(state);
		parcel.setDataPosition(0);
		// A fresh Personalize activity is built from the same intent and set up with the restored
		// bundle, replacing screen.
		screen = Robolectric.buildActivity(PersonalizeActivity_.class, screen.getIntent()).setup(parcel.readBundle(getClass().getClassLoader())).get();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
		ListView values = (ListView) dialog.getView().findViewById(R.id.list_choices);
		TextView first = (TextView) values.getAdapter().getView(0, null, values).findViewById(R.id.text_choice);
		// The chosen first item is drawn in blue in the restored dialog.
		assertEquals(screen.getResources().getColor(R.color.blue), first.getCurrentTextColor());
		click(dialog.getView(), R.id.button_removeChoice);
		// Remove dismisses the restored dialog.
		assertFalse(dialog.isAdded());

		// With Children added to the who choice, task 14 counts as visible; its copy read back
		// from a parcel must count as visible too, so its conditions survive parcelling.
		data().getChoice("who").addDatasetChoice("Children");
		Parcel task = Parcel.obtain();
		task(data(), "14").writeToParcel(task, 0);
		task.setDataPosition(0);
		assertTrue(((Task) Task.CREATOR.createFromParcel(task)).isVisible(data().getChoices(), data().getDatasets()));
	}

	/** J14: the help row switched off hides the welcome row on the profile, switched on shows it again; saved. */
	@Test
	public void helpRowHidesAndShowsTheWelcomeRow() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data.json");
		// Two rounds, switch off then on again; the profile controller is kept in its field, so
		// the second personalize reuses it.
		for (boolean show : new boolean[]{false, true}) {
			ListView list = personalize();
			// Saving runs at once on the test thread, so data.json can be checked right after the
			// click.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			// Position 7 is the Show help row in the row order asserted in the first test.
			CompoundButton help = (CompoundButton) list.getAdapter().getView(7, null, list).findViewById(R.id.switch_help);
			// The switch is on before hiding and off before showing again.
			assertEquals(!show, help.isChecked());
			help.performClick();
			assertEquals(!show, saved(file).get("welcome").get("hidden").asBoolean());
			// The profile's first row is the welcome row only while help is shown.
			assertEquals(show, back().get(0).startsWith("Welcome to Expat Guide"));
			// the rebuilt profile list pins its section headers and nothing else
			CustomAdapter adapter = (CustomAdapter) list(profile.get(), R.id.list_profile).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				assertEquals(adapter.getItem(i) instanceof ProfileCategory, adapter.isItemViewTypePinned(adapter.getItemViewType(i)));
			}
		}
	}

	/** J14: the help switch keeps what the user set when a choice redraws the list; nothing else is saved. */
	@Test
	public void helpSwitchKeepsItsValueOnRedraw() throws Exception {
		ListView list = personalize();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Scrolled to the help row so that the list has a real view whose switch can be found.
		list.setSelection(7); // the help row on the screen
		shadowOf(Looper.getMainLooper()).idle();
		CompoundButton help = (CompoundButton) list.findViewById(R.id.switch_help);
		help.performClick();
		View dialog = tap(list, "Nationality");
		((ListView) dialog.findViewById(R.id.list_choices)).performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		help = (CompoundButton) list.findViewById(R.id.switch_help);
		// After the nationality choice redraws the list, the switch still shows off, and data.json
		// still holds hidden as true.
		assertFalse(help.isChecked());
		assertTrue(saved(new File(screen.getFilesDir(), "data.json")).get("welcome").get("hidden").asBoolean());
	}

	/** J15: Cancel keeps everything; OK deletes data.json and the cache, sends reset_data, and the profile loads the guide from the server again. */
	@Test
	public void resetRowDeletesTheDataAndReloads() throws Exception {
		ListView list = personalize();
		File file = new File(screen.getFilesDir(), "data.json");
		// data.json must exist first so that its deletion can be shown.
		waitFor(file::exists);
		// Request and hit counts before the reset, compared after each button.
		int requests = server.requestCount("/api.json/");
		int hits = hits().size();

		tap(list, "Reset data");
		// Cancel keeps the file and the ready data, sends no hit and starts no activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(file.exists() && dataManager().isReady());
		assertEquals(hits, hits().size());
		assertNull(shadowOf(screen).getNextStartedActivity());

		tap(list, "Reset data");
		// OK deletes data.json, leaves the data not ready, sends reset_data and starts the
		// profile, which makes one more request and writes the file again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(file.exists() || dataManager().isReady());
		assertEquals("send {category=personalise, action=reset_data}", lastHit());
		ProfileActivity_ reloaded = (ProfileActivity_) startNext(screen);
		ListView rows = list(reloaded, R.id.list_profile);
		waitFor(() -> rows.getAdapter() != null && !rows.getAdapter().isEmpty());
		assertEquals(requests + 1, server.requestCount("/api.json/"));
		assertTrue(file.exists());
	}
}
