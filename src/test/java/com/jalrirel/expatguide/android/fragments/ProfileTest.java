/*
 * Drives the profile screen's fragment, menu and list through the AppTestBase helpers, reading
 * rows by asking the adapter for a fresh view at a position. Changes made through data() show up
 * the next time rows are built, so a test can change the name, arrival date or tasks and read the
 * list again without restarting. Effects that land later, such as a view being hidden or the data
 * being written, are awaited with waitFor and waitForSaved before asserting. restart() followed by
 * startProfile() checks what survives a new start. Analytics calls are compared as the ordered
 * list hits() returns.
 */
package com.jalrirel.expatguide.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrirel.expatguide.android.AboutActivity_;
import com.jalrirel.expatguide.android.AppTestBase;
import com.jalrirel.expatguide.android.PersonalizeActivity_;
import com.jalrirel.expatguide.android.PhaseActivity_;
import com.jalrirel.expatguide.android.ProfileActivity_;
import com.jalrirel.expatguide.android.R;
import com.jalrirel.expatguide.android.TaskActivity;
import com.jalrirel.expatguide.android.TaskActivity_;
import com.jalrirel.expatguide.android.entities.Task;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;

public class ProfileTest extends AppTestBase {

	/**
	 * The profile activity holds one fragment, so index 0 is taken; the cast gives the tests the
	 * fragment's introduction layout and menu item fields.
	 */
	private static ProfileFragment fragment(ProfileActivity_ activity) {
		return (ProfileFragment) activity.getSupportFragmentManager().getFragments().get(0);
	}

	/** J4: the first start shows the introduction with only Close; Close hides it; "show more" shows it. */
	@Test
	public void introductionShowsOnFirstStartOnly() throws Exception {
		ProfileActivity_ activity = startProfile();
		ProfileFragment fragment = fragment(activity);
		// On a first start the introduction is visible and the menu offers only Close, so About
		// and Personalize are both checked as hidden.
		assertEquals(View.VISIBLE, fragment.layoutIntroduction.getVisibility());
		assertTrue(fragment.menuClose.isVisible());
		assertFalse(fragment.menuAbout.isVisible() || fragment.menuPersonalize.isVisible());

		// Close hides the introduction later rather than at once, hence the wait before the menu
		// is checked again.
		shadowOf(activity).clickMenuItem(R.id.action_close);
		waitFor(() -> fragment.layoutIntroduction.getVisibility() == View.GONE);
		assertFalse(fragment.menuClose.isVisible());
		assertTrue(fragment.menuAbout.isVisible() && fragment.menuPersonalize.isVisible());

		ListView list = list(activity, R.id.list_profile);
		// The first row carries the show-more link that brings the introduction back.
		list.getAdapter().getView(0, null, list).findViewById(R.id.text_showMore).performClick();
		waitFor(() -> fragment.layoutIntroduction.getVisibility() == View.VISIBLE);

		// After a restart the introduction stays hidden, so closing it must have been stored.
		restart();
		assertEquals(View.GONE, fragment(startProfile()).layoutIntroduction.getVisibility());
	}

	/** J5: Dismiss hides the welcome row and saves; it stays hidden on the next start. */
	@Test
	public void dismissedWelcomeStaysHidden() throws Exception {
		ProfileActivity_ activity = startProfile();
		ListView list = list(activity, R.id.list_profile);
		// The laid-out welcome row is looked up by its view0 tag so that the visibility of that
		// same view can be watched after Dismiss.
		waitFor(() -> list.findViewWithTag("view0") != null);
		View welcome = list.findViewWithTag("view0");
		welcome.findViewById(R.id.text_dismiss).performClick();

		waitFor(() -> welcome.getVisibility() == View.GONE);
		// Waits until the stored data marks the welcome entry hidden, so the restart below reads
		// the saved state.
		waitForSaved(data -> data.getWelcome(null).isHidden());
		restart();
		assertFalse(rows(list(startProfile(), R.id.list_profile)).get(0).startsWith("Welcome"));
	}

	/** J6: the hello row greets by name and counts the days to arrival, or says arrived / no date. */
	@Test
	public void helloRowFollowsNameAndArrivalDate() throws Exception {
		ListView list = list(startProfile(), R.id.list_profile);
		// With no name and no arrival date the hello row, at position 1, has no text.
		assertEquals("", rows(list).get(1));

		data().getChoice("name").addDatasetChoice("Ada");
		// A name alone gives the greeting plus a prompt to set the arrival date.
		assertEquals("Hello Ada | Set your arrival date to see the countdown", rows(list).get(1));

		Calendar arrival = Calendar.getInstance();
		arrival.add(Calendar.DAY_OF_YEAR, 10);
		// The arrival date is stored as dd/MM/yyyy text, so only the calendar day counts; ten days
		// ahead gives 10.
		data().getChoice("arrival_date").addDatasetChoice(new SimpleDateFormat("dd/MM/yyyy").format(arrival.getTime()));
		assertEquals("Hello Ada | 10 days until you arrive", rows(list).get(1));

		// the same ten days where the clocks go forward an hour on the fifth day
		Calendar change = Calendar.getInstance();
		change.add(Calendar.DAY_OF_YEAR, 5);
		Calendar back = Calendar.getInstance();
		back.add(Calendar.DAY_OF_YEAR, 20);
		TimeZone zone = TimeZone.getDefault();
		// The zone has no base offset, day-of-month rules (day of week 0) and a 7,200,000 ms
		// (02:00) switch time: daylight time starts five days ahead and ends twenty days ahead, so
		// the ten days up to the new date hold 239 hours, and dividing elapsed milliseconds by 24
		// hours and truncating would give 9, not the asserted 10.
		TimeZone.setDefault(new SimpleTimeZone(0, "Test", change.get(Calendar.MONTH), change.get(Calendar.DAY_OF_MONTH), 0, 7_200_000,
				back.get(Calendar.MONTH), back.get(Calendar.DAY_OF_MONTH), 0, 7_200_000));
		try {
			Calendar later = Calendar.getInstance();
			later.add(Calendar.DAY_OF_YEAR, 10);
			data().getChoice("arrival_date").addDatasetChoice(new SimpleDateFormat("dd/MM/yyyy").format(later.getTime()));
			assertEquals("Hello Ada | 10 days until you arrive", rows(list).get(1));
		} finally {
			// Restoring the default in finally keeps the test zone out of later assertions and
			// tests even when the assert fails.
			TimeZone.setDefault(zone);
		}

		// An arrival date of today reads as arrived.
		data().getChoice("arrival_date").addDatasetChoice(new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime()));
		assertEquals("Hello Ada | You have arrived", rows(list).get(1));
	}

	/** J7: a phase row shows its name, or the completed name once its active tasks are done, its icon and progress. */
	@Test
	public void phaseRowsShowNameIconAndProgress() throws Exception {
		ListView list = list(startProfile(), R.id.list_profile);
		// With tasks 1, 2 and 4 finished and progress recalculated, the asserts expect Research at
		// full progress, with its done name and icon, and Decision at half.
		task(data(), "1").setFinished(true);
		task(data(), "2").setFinished(true);
		task(data(), "4").setFinished(true);
		data().calculateProgress(false);

		// Positions 3 and 4 are the Research and Decision phase rows.
		View research = list.getAdapter().getView(3, null, list);
		View decision = list.getAdapter().getView(4, null, list);
		assertEquals("Research done", ((TextView) research.findViewById(R.id.text_phaseName)).getText().toString());
		assertEquals("Decision", ((TextView) decision.findViewById(R.id.text_phaseName)).getText().toString());
		assertEquals(R.drawable.icon_phase_research_done,
				shadowOf(((ImageView) research.findViewById(R.id.image_phaseIcon)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.icon_phase_decision_default,
				shadowOf(((ImageView) decision.findViewById(R.id.image_phaseIcon)).getDrawable()).getCreatedFromResId());
		int full = research.findViewById(R.id.layout_progress_finished).getLayoutParams().width;
		assertTrue(full > 0);
		// The finished bar is scaled by progress, so with a full width of 300 px Decision's bar
		// must be exactly 150 (integer division).
		assertEquals(full / 2, decision.findViewById(R.id.layout_progress_finished).getLayoutParams().width);
	}

	/** J8: ticking a week task finishes it, saves, sends completed_task and, for a full phase, completed_phase. */
	@Test
	public void tickingWeekTasksFinishesThemAndTracks() throws Exception {
		startProfile();
		// Arrival today makes the week's tasks due; tasks 7 and 9 are finished first, and the
		// asserts expect that ticking task 10 then brings Preparation to full progress.
		data().setArrivalDate(Calendar.getInstance());
		data().getTasks().add(new Task("My own task", "", Calendar.getInstance(), "NO_CATEGORY_KEY", "settling_in"));
		task(data(), "7").setFinished(true);
		task(data(), "9").setFinished(true);
		// The data is recalculated and saved, then the app restarted, so the list is built from
		// the stored data.
		data().calculateData(dataManager().getAppSettings());
		dataManager().saveData();
		restart();
		ProfileActivity_ activity = startProfile();
		ListView list = list(activity, R.id.list_profile);
		List<String> rows = rows(list);
		// Rows are located by their visible text, name and due state joined by " | ", rather than
		// by fixed positions.
		int arrivalBag = rows.indexOf("Pack an arrival bag | due");

		list.performItemClick(null, arrivalBag, arrivalBag);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(TaskActivity_.class.getName(), opened.getComponent().getClassName());
		// The task extra is the task's index among getVisibleTasks(false), not the row's position
		// in the list.
		assertEquals(data().getVisibleTasks(false).indexOf(task(data(), "10")), opened.getIntExtra("task", -1));
		assertEquals(TaskActivity.LAUNCH_TYPE_PROFILE, opened.getIntExtra("launch_type", -1));

		// Ticking strikes through the name and sets Preparation's progress straight away, while
		// the save is awaited separately.
		View row = tick(list, arrivalBag);
		TextView name = (TextView) row.findViewById(R.id.text_taskName);
		assertTrue((name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(1f, data().getPhase("preparation").getProgress(), 0f);
		waitForSaved(data -> task(data, "10").isFinished());
		tick(list, rows.indexOf("My own task | due"));
		// Hits come in order: the task completion, then the phase completion it caused, then the
		// own task, which is tracked under the label own_todo instead of its name.
		assertEquals(Arrays.asList("send {category=task, action=completed_task, label=Pack an arrival bag}",
				"send {category=phase, action=completed_phase, label=Preparation}",
				"send {category=task, action=completed_task, label=own_todo}"), hits());

		// Ticking the same row again unfinishes task 10, and that state is saved too.
		tick(list, arrivalBag);
		assertFalse(task(data(), "10").isFinished());
		waitForSaved(data -> !task(data, "10").isFinished());
	}

	/** A phase row opens its phase screen; About and Personalize in the menu open theirs. */
	@Test
	public void phaseRowAndMenuOpenTheirScreens() throws Exception {
		ProfileActivity_ activity = startProfile();
		ListView list = list(activity, R.id.list_profile);
		// Position 3 is the Research phase row, so its intent carries phase_key research.
		list.performItemClick(null, 3, 3);
		Intent phase = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhaseActivity_.class.getName(), phase.getComponent().getClassName());
		assertEquals("research", phase.getStringExtra("phase_key"));

		shadowOf(activity).clickMenuItem(R.id.action_about);
		assertEquals(AboutActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.action_personalize);
		assertEquals(PersonalizeActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Builds a fresh row view at the position and clicks its checkbox; the returned view is the
	 * one whose name styling the caller checks.
	 */
	private static View tick(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		row.findViewById(R.id.checkbox_taskFinished).performClick();
		return row;
	}
}
