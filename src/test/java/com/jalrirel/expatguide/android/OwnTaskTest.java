/*
 * Robolectric tests for tasks the user writes: creating one from a phase screen, the edit screen's
 * refusals and clear actions, and editing then deleting one from its task screen. Each test walks
 * the UI the way a user would, starting at the profile and going through openPhase. It then checks
 * the shared data model from data(), the analytics hits from hits() and data.json in the app's
 * files directory. The helpers tap a view or dialog button and then idle the main looper, so
 * posted work and fragment transactions finish before the next assertion. Dialogs are found by the
 * fragment tag "dialog".
 */
package com.jalrirel.expatguide.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrirel.expatguide.android.entities.Phase;
import com.jalrirel.expatguide.android.entities.Task;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class OwnTaskTest extends AppTestBase {

	/** Opens the phase screen by tapping the phase's row on the profile. */
	private static ActivityController<PhaseActivity_> openPhase(Activity profile, String key) {
		// Every adapter position is scanned because the profile list mixes phases with other row
		// types; only a Phase whose key equals the given key is clicked.
		ListView list = list(profile, R.id.list_profile);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Phase && ((Phase) item).getKey().equals(key)) {
				// The click only records a start intent; the phase screen itself is built and set
				// up below from the next started intent.
				list.performItemClick(null, i, i);
			}
		}
		// Kept as a controller so that tests can pause and resume the phase screen and have it
		// show its list again.
		return Robolectric.buildActivity(PhaseActivity_.class, shadowOf(profile).getNextStartedActivity()).setup();
	}

	/** Taps a view of the edit screen and returns the dialog it opened. */
	private static DialogFragment open(BaseActivity edit, int id) {
		edit.findViewById(id).performClick();
		// Idling the main looper lets the click's dialog transaction commit; without it
		// findFragmentByTag could still find nothing.
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	/**
	 * Taps a button inside a dialog's view, then idles the main looper so the result reaches the
	 * edit screen before it is read.
	 */
	private static void click(DialogFragment dialog, int id) {
		dialog.getView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Reads data.json whole from the activity's files directory; it throws while the file is
	 * missing, which the callers' waitFor lambdas turn into false.
	 */
	private static String json(Activity activity) throws Exception {
		return new String(Files.readAllBytes(new File(activity.getFilesDir(), "data.json").toPath()));
	}

	/** J11: "new" on the phase screen; a titled task with reminder and new category is saved into the phase. */
	@Test
	public void newTaskIsSavedIntoPhase() throws Exception {
		// The new task must end up carrying this phase key.
		ActivityController<PhaseActivity_> phase = openPhase(startProfile(), "preparation");
		shadowOf(phase.get()).clickMenuItem(R.id.action_new);
		EditTaskActivity_ edit = (EditTaskActivity_) startNext(phase.get());
		assertEquals("New task", edit.getSupportActionBar().getTitle().toString());

		((EditText) edit.findViewById(R.id.edit_todoTitle)).setText("Buy plug adapters");
		((EditText) edit.findViewById(R.id.edit_todoDescription)).setText("Type K");
		// Three days ahead so that the phase list shows the task with the suffix 3d, which is
		// checked at the end.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, 3);
		DialogFragment reminder = open(edit, R.id.item_reminder);
		((DatePicker) reminder.getView().findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		click(reminder, R.id.confirm);
		// Calendar months count from zero, so day 5 of month index 2 is expected as 5/3 followed
		// by the year, with no zero padding.
		String date = day.get(Calendar.DAY_OF_MONTH) + "/" + (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.YEAR);
		assertEquals(date, text(edit, R.id.text_reminder));
		// Typing a new name and pressing Done creates a category instead of picking one from the
		// list.
		EditText name = (EditText) open(edit, R.id.item_category).getView().findViewById(R.id.edit_category);
		name.setText("Travel");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Idle so that the dialog's dismissal and the screen's update land before the category
		// text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Travel", text(edit, R.id.text_category));

		shadowOf(edit).clickMenuItem(R.id.action_edittask_save);
		assertTrue(edit.isFinishing());
		// A new task is appended, so it is the last entry of the task list.
		Task task = data().getTasks().get(data().getTasks().size() - 1);
		assertEquals("preparation", task.getPhaseKey());
		assertEquals("Type K", task.getDescription());
		// Compared by day of year only, so the time of day held in the stored reminder does not
		// matter.
		assertEquals(day.get(Calendar.DAY_OF_YEAR), task.getReminderDate().get(Calendar.DAY_OF_YEAR));
		assertEquals("Travel", data().getCategory(task.getCategoryKey()).getName());
		// The task must also be among the tasks the guide shows, not only in the full task list.
		assertTrue(data().getVisibleTasks(false).contains(task));
		assertTrue(hits().toString().contains("action=created_task"));
		// data.json may not be written yet or may be half written; a read error counts as not yet,
		// so waitFor keeps trying instead of failing.
		waitFor(() -> { try { return json(edit).contains("Buy plug adapters"); } catch (Exception e) { return false; } });

		// The test relies on the resumed phase screen showing the task list with the new task in
		// it.
		phase.pause().resume();
		List<String> rows = rows(list(phase.get(), R.id.list_tasks));
		// Tasks are listed under category headers, so the task is expected in the row right after
		// its Travel header, with 3d for a reminder three days away.
		assertEquals("Buy plug adapters | 3d", rows.get(rows.indexOf("Travel") + 1));
	}

	/** J11 error paths: title required; reminder opens on today, Remove clears it; category list, pick, empty name, Remove. */
	@Test
	public void editScreenRefusesAndClears() throws Exception {
		ActivityController<PhaseActivity_> phase = openPhase(startProfile(), "research");
		shadowOf(phase.get()).clickMenuItem(R.id.action_new);
		EditTaskActivity_ edit = (EditTaskActivity_) startNext(phase.get());
		// A task that is being created shows no delete button.
		assertEquals(View.GONE, edit.findViewById(R.id.button_deleteTask).getVisibility());
		// Task count before any save, so the refused saves can be shown to add nothing.
		int tasks = data().getTasks().size();
		shadowOf(edit).clickMenuItem(R.id.action_edittask_save);
		assertEquals("Please enter a title.", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals(tasks, data().getTasks().size());
		EditText title = (EditText) edit.findViewById(R.id.edit_todoTitle);
		title.setText("Ask a friend");
		title.setText("");
		shadowOf(edit).clickMenuItem(R.id.action_edittask_save);
		assertEquals(2, ShadowToast.shownToastCount()); // a title typed and cleared again is missing too
		assertFalse(edit.isFinishing());
		assertEquals(tasks, data().getTasks().size());

		DialogFragment reminder = open(edit, R.id.item_reminder);
		DatePicker picker = (DatePicker) reminder.getView().findViewById(R.id.datePicker);
		Calendar today = Calendar.getInstance();
		// DatePicker and Calendar both count months from zero, so both sides are built in the same
		// form; with no reminder set the picker opens on today.
		assertEquals(today.get(Calendar.YEAR) + "/" + today.get(Calendar.MONTH) + "/" + today.get(Calendar.DAY_OF_MONTH), picker.getYear() + "/" + picker.getMonth() + "/" + picker.getDayOfMonth());
		int year = today.get(Calendar.YEAR) + 1;
		// Month index 4 is the fifth month, so the screen shows 7/5/year and the reopened picker
		// reports 4 again for its month.
		picker.updateDate(year, 4, 7);
		click(reminder, R.id.confirm);
		assertEquals("7/5/" + year, text(edit, R.id.text_reminder));
		reminder = open(edit, R.id.item_reminder);
		picker = (DatePicker) reminder.getView().findViewById(R.id.datePicker);
		assertEquals(year + "/4/7", picker.getYear() + "/" + picker.getMonth() + "/" + picker.getDayOfMonth());
		// Remove clears the reminder text to empty instead of keeping the last date.
		click(reminder, R.id.remove);
		assertEquals("", text(edit, R.id.text_reminder));

		DialogFragment category = open(edit, R.id.item_category);
		ListView list = (ListView) category.getView().findViewById(R.id.list_categories);
		// The category dialog lists the existing categories in this order; position 2 is Money.
		assertEquals("[Paperwork, Home, Money, Daily life]", rows(list).toString());
		list.performItemClick(null, 2, 2);
		assertEquals("Money", text(edit, R.id.text_category));
		category = open(edit, R.id.item_category);
		((EditText) category.getView().findViewById(R.id.edit_category)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Done with an empty name is refused with a toast, the dialog stays added, and no category
		// is created, so the count stays at 5.
		assertEquals("Please enter a category name.", ShadowToast.getTextOfLatestToast());
		assertTrue(category.isAdded());
		assertEquals(5, data().getCategories().size());
		// Remove clears the picked category, and the task is later listed under Uncategorized.
		click(category, R.id.button_remove);
		assertEquals("", text(edit, R.id.text_category));

		// A non-empty title makes this save pass the title check.
		title.setText("Ask a friend");
		shadowOf(edit).clickMenuItem(R.id.action_edittask_save);
		// The refused saves added nothing, so the new task sits at the old count as its index.
		Task task = data().getTasks().get(tasks);
		// The reminder removed in the dialog stays removed in the saved task.
		assertNull(task.getReminderDate());
		phase.pause().resume();
		List<String> rows = rows(list(phase.get(), R.id.list_tasks));
		assertEquals("Ask a friend", rows.get(rows.indexOf("Uncategorized") + 1));
	}

	/** J12: Edit fills the edit screen, Save changes the task in place, Delete removes it. */
	@Test
	public void ownTaskIsEditedAndDeleted() throws Exception {
		Activity profile = startProfile();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, 3);
		// A task built in code with a reminder three days ahead, category key money and phase key
		// decision; calculateData runs so that the derived data includes it before its phase
		// screen is opened.
		Task task = new Task("Sell the car", "Before May", day, "money", "decision");
		data().getTasks().add(task);
		data().calculateData(dataManager().getAppSettings());
		ActivityController<PhaseActivity_> phase = openPhase(profile, "decision");
		ListView tasks = list(phase.get(), R.id.list_tasks);
		// The row text carries the reminder as 3d, which finds the task's row.
		int row = rows(tasks).indexOf("Sell the car | 3d");
		tasks.performItemClick(null, row, row);
		// Built as a controller so that the task screen can be paused and resumed after the edit.
		ActivityController<TaskActivity_> screen = Robolectric.buildActivity(TaskActivity_.class, shadowOf(phase.get()).getNextStartedActivity()).setup();

		shadowOf(screen.get()).clickMenuItem(R.id.action_edit_task);
		EditTaskActivity_ edit = (EditTaskActivity_) startNext(screen.get());
		assertEquals("Edit task", edit.getSupportActionBar().getTitle().toString());
		assertEquals("Sell the car", text(edit, R.id.edit_todoTitle));
		assertEquals("Before May", text(edit, R.id.edit_todoDescription));
		// The expected reminder text comes from a dd/MM/yyyy format of the same day.
		assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy").format(day.getTime()), text(edit, R.id.text_reminder));
		assertEquals("Money", text(edit, R.id.text_category));
		((EditText) edit.findViewById(R.id.edit_todoTitle)).setText("Sell the bike");
		((ListView) open(edit, R.id.item_category).getView().findViewById(R.id.list_categories)).performItemClick(null, 1, 1);
		// The category row picked above is position 1, expected below as Home.
		shadowOf(edit).clickMenuItem(R.id.action_edittask_save);
		assertTrue(edit.isFinishing());
		screen.pause().resume();
		assertEquals("Sell the bike", text(screen.get(), R.id.text_taskName));
		// The same Task object is changed in place, not replaced by a new one.
		assertEquals("Sell the bike", task.getName());
		phase.pause().resume();
		List<String> rows = rows(tasks);
		// The phase list is read again after resuming the phase screen; the renamed task must now
		// follow the Home header.
		assertEquals("Sell the bike | 3d", rows.get(rows.indexOf("Home") + 1)); // under its new category
		waitFor(() -> { try { return json(profile).contains("Sell the bike"); } catch (Exception e) { return false; } });

		shadowOf(screen.get()).clickMenuItem(R.id.action_edit_task);
		edit = (EditTaskActivity_) startNext(screen.get());
		// Delete acts at once from the edit screen, without a save through the menu.
		edit.findViewById(R.id.button_deleteTask).performClick();
		assertFalse(data().getTasks().contains(task));
		assertFalse(data().getVisibleTasks(false).contains(task));
		// Waits until no name starting with Sell the is left in data.json.
		waitFor(() -> { try { return !json(profile).contains("Sell the"); } catch (Exception e) { return false; } });
		phase.pause().resume();
		assertFalse(rows(tasks).toString().contains("Sell the"));
		// The activity started after the delete shows the profile list, which must no longer show
		// the task either.
		assertFalse(rows(list(startNext(edit), R.id.list_profile)).toString().contains("Sell the"));
	}
}
