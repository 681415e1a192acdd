/*
 * Robolectric tests for the phase screen and the task screen: the ordered task list under category
 * headers, ticking tasks, links, partner banners, and Up and Back navigation. Each test starts at
 * the profile and opens screens by clicking rows, and click fails early when a row text is
 * missing. A tick is checked three ways: by the analytics hits, by phase progress in the data
 * model and by the finished flag in data.json. Up is checked through the intent it starts, not by
 * leaving the screen.
 */
package com.jalrirel.expatguide.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrirel.expatguide.android.entities.Task;

import dk.brarono.library.network.volley.VolleyHelper;
import launcher.AppHost;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PhaseTaskTest extends AppTestBase {

	/**
	 * Finds the row by its exact text; a missing row fails with the rows present before any click.
	 */
	private static Activity click(Activity activity, ListView list, String text) throws Exception {
		int i = rows(list).indexOf(text);
		assertTrue(text + " in " + rows(list), i >= 0);
		list.performItemClick(null, i, i);
		return startNext(activity);
	}

	private static void tick(ListView list, int row) {
		// The click goes to the checkbox of a row view built fresh from the adapter for that
		// position.
		list.getAdapter().getView(row, null, list).findViewById(R.id.checkbox_taskFinished).performClick();
	}

	/**
	 * Builds the text of an analytics hit in the form hits() records it.
	 */
	private static String hit(String category, String action, String label) {
		return "send {category=" + category + ", action=" + action + ", label=" + label + "}";
	}

	/** Whether data.json holds the task at this index as finished. */
	private static boolean saved(Activity activity, int index) {
		try {
			// path gives a missing node instead of null for an absent key or index, so asBoolean
			// is false; a read error is also false, so waitFor keeps trying.
			return new ObjectMapper().readTree(new File(activity.getFilesDir(), "data.json")).path("todos").path(index).path("finished").asBoolean();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Taps the action bar home item and returns the intent it started, or null if none.
	 */
	private static Intent up(Activity activity) {
		shadowOf(activity).clickMenuItem(android.R.id.home);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** J9: help card, visible tasks under each category header once, in order; tick; Up and Back. */
	@Test
	public void phaseScreen() throws Exception {
		ProfileActivity_ profile = startProfile();
		Activity phase = click(profile, list(profile, R.id.list_profile), "Preparation");
		ListView tasks = list(phase, R.id.list_tasks);
		assertEquals(Arrays.asList("Get ready to go | Arrange a home, the movers and the trip itself.",
				"Home", "Find a place to live", "Book the movers", "Daily life", "Pack an arrival bag"), rows(tasks));

		// Rows 2, 3 and 5 are the three tasks; row 0 is the help card and rows 1 and 4 are
		// headers.
		tick(tasks, 2);
		tick(tasks, 3);
		tick(tasks, 5);
		// Three task hits, then one completed_phase hit once the last task of the phase is ticked.
		waitFor(() -> hits().size() >= 4);
		assertEquals(Arrays.asList(hit("task", "completed_task", "Find a place to live"), hit("task", "completed_task", "Book the movers"),
				hit("task", "completed_task", "Pack an arrival bag"), hit("phase", "completed_phase", "Preparation")), hits());
		// All three tasks finished gives progress 1.
		assertEquals(1f, data().getPhase("preparation").getProgress(), 0);
		waitFor(() -> saved(phase, 9));

		Intent up = up(phase);
		assertEquals(ProfileActivity_.class.getName(), up.getComponent().getClassName());
		// Up to the profile clears the activities above it.
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		phase.onBackPressed();
		assertTrue(phase.isFinishing());
	}

	/** J9: a phase with no visible task opens with its help card alone; Up and Back as for any phase. */
	@Test
	public void phaseWithoutTasks() throws Exception {
		startProfile();
		// Removes the research tasks and recalculates, then starts the profile again so it shows
		// the changed data.
		data().getTasks().removeIf(t -> "research".equals(t.getPhaseKey()));
		data().calculateData(dataManager().getAppSettings());
		ProfileActivity_ profile = startProfile();
		// A phase with no tasks reports progress 0.
		assertEquals(0f, data().getPhase("research").getProgress(), 0);
		Activity phase = click(profile, list(profile, R.id.list_profile), "Research");
		// Only the help card row is left.
		assertEquals(1, list(phase, R.id.list_tasks).getAdapter().getCount());
		assertEquals(ProfileActivity_.class.getName(), up(phase).getComponent().getClassName());
		phase.onBackPressed();
		assertTrue(phase.isFinishing());
	}

	/** J10: a phase task's row, description, links, partner banners and Up to its phase. */
	@Test
	public void taskScreenFromPhase() throws Exception {
		ProfileActivity_ profile = startProfile();
		Activity phase = click(profile, list(profile, R.id.list_profile), "Preparation");
		Activity task = click(phase, list(phase, R.id.list_tasks), "Book the movers");
		ViewGroup links = task.findViewById(R.id.layout_links);
		ViewGroup partners = task.findViewById(R.id.layout_partners);
		List<String> texts = new ArrayList<>();
		// Only the first five collected texts are compared.
		AppHost.collectTexts(task.findViewById(R.id.layoutRoot), texts);
		assertEquals(Arrays.asList("Book the movers", "Get two or three quotes and book early; summer is busy.", "Links",
				"Brightway Movers", "Partner removal company"), texts.subList(0, 5));
		// The edit item is hidden for a task that comes from the guide.
		assertFalse(shadowOf(task).getOptionsMenu().findItem(R.id.action_edit_task).isVisible());

		links.getChildAt(0).performClick();
		Intent browser = shadowOf(task).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.brightway-movers.example/", browser.getDataString());

		waitFor(() -> partners.getChildCount() == 2);
		// Banners are requested for this task's id.
		assertEquals("todo_id=9", server.lastQuery("/api/banners_for_todo.json/"));
		assertEquals(View.VISIBLE, task.findViewById(R.id.layout_headlinePartners).getVisibility());
		int opened = 0;
		// Of the two banners only one starts an intent, and that one opens the offer address.
		for (int i = 0; i < 2; i++) {
			partners.getChildAt(i).performClick();
			Intent next = shadowOf(task).getNextStartedActivity();
			if (next != null) {
				opened++;
				assertEquals("http://www.brightway-movers.example/offer", next.getDataString());
			}
		}
		assertEquals(1, opened);

		task.findViewById(R.id.checkbox_taskFinished).performClick();
		waitFor(() -> hits().contains(hit("task", "completed_task", "Book the movers")));
		// One of the three tasks finished gives progress 1/3.
		assertEquals(1 / 3f, data().getPhase("preparation").getProgress(), 0);
		waitFor(() -> saved(task, 8));

		Intent up = up(task);
		assertEquals(PhaseActivity_.class.getName(), up.getComponent().getClassName());
		// Up from a task goes to its phase, passed as phase_key.
		assertEquals("preparation", up.getStringExtra("phase_key"));
	}

	/** J10: a task screen left while its partner banners still load closes cleanly. */
	@Test
	public void taskScreenLeftWhileBannersLoad() throws Exception {
		ProfileActivity_ profile = startProfile();
		Activity phase = click(profile, list(profile, R.id.list_profile), "Preparation");
		ListView tasks = list(phase, R.id.list_tasks);
		int row = rows(tasks).indexOf("Book the movers");
		tasks.performItemClick(null, row, row);
		ActivityController<TaskActivity_> task = Robolectric.buildActivity(TaskActivity_.class, shadowOf(phase).getNextStartedActivity()).setup();
		waitFor(() -> task.get().findViewById(R.id.layout_headlinePartners).getVisibility() == View.VISIBLE);
		// The screen is destroyed while its banners may still load; the test waits for both images
		// to reach the cache and runs the main looper one more second, so late callbacks reach the
		// destroyed screen within the test.
		task.pause().stop().destroy();
		ImageLoader images = VolleyHelper.getInstance(phase).getImageLoader();
		waitFor(() -> images.isCached("http://service-live.example/banners/movers.png", 0, 0)
				&& images.isCached("http://service-live.example/banners/movers_box.png", 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** J10: a custom task opened from the profile: no links headline, edit item, Up to the profile. */
	@Test
	public void customTaskFromProfile() throws Exception {
		startProfile();
		// A custom task due now with category key NO_CATEGORY_KEY; calculateVisibleTasks adds it
		// to the visible list before the profile is started again.
		data().getTasks().add(new Task("Buy plug adapters", "Two of them", Calendar.getInstance(), "NO_CATEGORY_KEY", "preparation"));
		data().calculateVisibleTasks(false);
		ProfileActivity_ profile = startProfile();
		Activity task = click(profile, list(profile, R.id.list_profile), "Buy plug adapters | due");
		assertEquals("Two of them", ((TextView) task.findViewById(R.id.text_taskDescription)).getText().toString());
		assertEquals(View.GONE, task.findViewById(R.id.text_headlineLinks).getVisibility());
		// A custom task shows the edit item.
		assertTrue(shadowOf(task).getOptionsMenu().findItem(R.id.action_edit_task).isVisible());

		task.findViewById(R.id.checkbox_taskFinished).performClick();
		// Finishing a custom task is sent with the label own_todo instead of its name.
		waitFor(() -> hits().contains(hit("task", "completed_task", "own_todo")));
		// Up from a task opened from the profile returns to the profile.
		assertEquals(ProfileActivity_.class.getName(), up(task).getComponent().getClassName());
	}
}
