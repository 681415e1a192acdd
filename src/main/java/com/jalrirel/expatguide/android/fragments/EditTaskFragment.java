/*
 * Edits an existing task or creates a new one in a phase, holding the edited values in fields
 * until save. The fragment arguments set the mode: a taskIndex of -1 means a new task, and any
 * other value picks a task from the visible-tasks list before the views exist. The views are then
 * filled from that task. Text watchers and the category and reminder dialogs keep mTitle,
 * mDescription, mCategoryKey and mReminder current. saveTask and the delete handler read only
 * those fields and the shared DataManager, then recalculate, save asynchronously and leave the
 * screen.
 */
package com.jalrirel.expatguide.android.fragments;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrirel.expatguide.android.BaseActivity;
import com.jalrirel.expatguide.android.DataManager;
import com.jalrirel.expatguide.android.ProfileActivity_;
import com.jalrirel.expatguide.android.R;
import com.jalrirel.expatguide.android.entities.Category;
import com.jalrirel.expatguide.android.entities.Task;
import com.jalrirel.expatguide.android.utils.TrackerHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_edit_task)
@OptionsMenu(R.menu.edit_task)
public class EditTaskFragment extends Fragment {
	@Bean
	DataManager dataManager;
	
	@ViewById(R.id.edit_todoTitle)
	EditText editTitle;
	@ViewById(R.id.edit_todoDescription)
	EditText editDescription;
	@ViewById(R.id.text_reminder)
	TextView textReminder;
	@ViewById(R.id.text_category)
	TextView textCategory;
	
	@ViewById(R.id.button_deleteTask)
	Button buttonDelete;
	
	@FragmentArg("taskIndex")
	int taskIndex;
	@FragmentArg("phaseKey")
	String phaseKey;
	/**
	 * Null while creating a new task. It is set once in afterInject and never replaced, so it also
	 * decides the new-versus-edit branch in afterViews and saveTask.
	 */
	private Task mTask;
	
	private String mTitle;
	private String mDescription;
	private Calendar mReminder;		
	/**
	 * "NO_CATEGORY_KEY" marks a task with no category; a new task saved without opening the
	 * category dialog keeps this value.
	 */
	private String mCategoryKey = "NO_CATEGORY_KEY";

	@AfterInject
	void afterInject() {
		// The index is resolved against the visible tasks under the current showInactiveTasks
		// setting, so it is only valid if the caller counted positions in that same filtered list.
		if (taskIndex != -1) {
			mTask = dataManager.getData().getVisibleTasks(dataManager.getAppSettings().showInactiveTasks()).get(taskIndex);
		}
		if (mTask != null) {
			/* edit todo */
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.task_edit);
		} else {
			/* new todo */
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.task_new);
		}
	}
	
	@AfterViews
	void afterViews() {
		// A new task has no stored values to show and nothing to delete, so the delete button is
		// hidden.
		if (mTask != null) {
			insertData(mTask);
		} else {
			buttonDelete.setVisibility(View.GONE);
		}
		
		// The watchers are attached after insertData, so its setText calls are not echoed back.
		// From then on each edit overwrites the field, and clearing a box leaves "" rather than
		// null.
		editDescription.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mDescription = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {				
			}
		});
		editTitle.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mTitle = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {				
			}
		});
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// tint the menu item titles on KitKat and later
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				SpannableString s = new SpannableString(item.getTitle());
				s.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.blue)), 0, s.length(), 0);
				item.setTitle(s);
			}
		}
	}
	
	@Click(R.id.button_deleteTask)
	void onClickDeleteTask() {
		// The task is removed by object from the full task list, and calculateData runs before the
		// async save so derived values no longer count it. FLAG_ACTIVITY_CLEAR_TOP returns to a
		// ProfileActivity already in the back stack and closes the activities above it, this one
		// included.
		dataManager.getData().getTasks().remove(mTask);
		dataManager.getData().calculateData(dataManager.getAppSettings());
		dataManager.saveDataAsync();
		ProfileActivity_.intent(EditTaskFragment.this).flags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
		getActivity().overridePendingTransition(
				R.anim.slide_in_bottom_over, R.anim.slide_out_top_under);
	}
	
	@Click(R.id.item_category)
	void onClickCategory() {		
		// Any dialog already shown under the "dialog" tag is removed in the same transaction. The
		// back-stack entry lets Back undo the whole transaction, which dismisses the new dialog.
		final FragmentTransaction ft = getFragmentManager().beginTransaction();
		final Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// Create and show the dialog.
		CategoryFragment dialog = CategoryFragment_.builder().build();
		dialog.setChoiceListener(new CategoryFragment.ChoiceListener() {				
			@Override
			public void choiceMade(Category category) {
				// The key is stored even when it is the no-category marker; in that case the label
				// is blanked instead of showing a name.
				mCategoryKey = category.getKey();
				if (!category.getKey().equals("NO_CATEGORY_KEY")) {
					textCategory.setText(category.getName());
				} else {
					textCategory.setText("");
				}
			}
		});
		dialog.show(ft, "dialog");	
	}
	
	@Click(R.id.item_reminder)
	void onClickReminder() {
		final FragmentTransaction ft = getFragmentManager().beginTransaction();
		final Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// Create and show the dialog.
		ReminderFragment dialog = ReminderFragment_.builder().currentDate(textReminder.getText().toString()).build();
		dialog.setChoiceListener(new ReminderFragment.ChoiceListener() {				
			@Override
			public void choiceMade(String date) {
				// A null date means the reminder was cleared. Any other string is parsed with the
				// same dd/MM/yyyy pattern that insertData uses for display, and the label shows
				// the string as received.
				if (date != null) {
					try {
						SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
						mReminder = Calendar.getInstance();
						mReminder.setTime(format.parse(date));
						
						textReminder.setText(date);
					} catch (ParseException e) {					
					}
				} else {
					mReminder = null;
					textReminder.setText("");
				}
			}
		});
		dialog.show(ft, "dialog");	
	}

	@OptionsItem(R.id.action_edittask_save)
	void onClickedSaveTask() {		
		// Only the title is required; without one a toast is shown and nothing is saved.
		if (hasNeededData()) {
			saveTask();
		} else {
			Toast.makeText(getActivity(), R.string.task_missing_title, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Copies the task's values into the working fields first, so saving without edits writes them
	 * back unchanged. The reminder label stays empty when the task has no reminder, and a category
	 * name is looked up only for a real key.
	 */
	private void insertData(Task task) {
		mTitle = task.getName();
		mDescription = task.getDescription();
		mReminder = task.getReminderDate();
		mCategoryKey = task.getCategoryKey();
						
		editTitle.setText(mTitle);
		editDescription.setText(mDescription);
		
		if (mReminder != null) {
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
			String reminder = format.format(mReminder.getTime());				
			textReminder.setText(reminder);
		}
		if (mCategoryKey != null && !mCategoryKey.equals("NO_CATEGORY_KEY")) {
			textCategory.setText(dataManager.getData().getCategory(mCategoryKey).getName());
		}		
	}
	 
	/**
	 * Joins the hint strings of absent values with ", ", in the order title, description,
	 * reminder, category. For example, a missing title and reminder give the title hint, ", " and
	 * the reminder hint, and nothing missing gives "". An empty title counts as missing, but an
	 * empty description counts as present; only a null description is missing.
	 */
	public String missingFields() {
		List<String> missingFields = new ArrayList<String>();
		if (mTitle == null || mTitle.isEmpty()) {
			missingFields.add(getString(R.string.hint_title));
		}
		if (mDescription == null) {
			missingFields.add(getString(R.string.hint_description));
		}
		if (mReminder == null) {
			missingFields.add(getString(R.string.hint_reminder));
		}
		if (mCategoryKey == null) {
			missingFields.add(getString(R.string.hint_category));
		}
		
		if (missingFields.isEmpty()) {
			return "";
		}
		String s = missingFields.get(0);
		for (int i = 1; i < missingFields.size(); i++) {
			s += ", " + missingFields.get(i);
		}
		return s;		
	}
	
	public boolean hasNeededData() {		
		// A title typed and then cleared is "", which counts as missing too.
		return mTitle != null && !mTitle.isEmpty();
	}
	
	/**
	 * A new task takes this fragment's phaseKey, is appended to the full task list and is reported
	 * as a creation event; an existing task is updated in place. In both cases calculateData runs
	 * before saveDataAsync, and finish returns to the previous screen.
	 */
	public void saveTask() {
		if (mTask == null) {
			Task task = new Task(mTitle, mDescription, mReminder, mCategoryKey, phaseKey);
			dataManager.getData().getTasks().add(task);
			
			Tracker tracker = ((BaseActivity)getActivity()).getTracker();
			tracker.send(new HitBuilders.EventBuilder().setCategory(TrackerHelper.CATEGORY_TASK)
					.setAction(TrackerHelper.ACTION_CREATE_TASK)
					.build());
		} else {
			mTask.setTitle(mTitle);
			mTask.setDescription(mDescription);
			mTask.setReminderDate(mReminder);
			mTask.setCategoryKey(mCategoryKey);
		}
		
		dataManager.getData().calculateData(dataManager.getAppSettings());		
		dataManager.saveDataAsync();
		getActivity().finish();
		getActivity().overridePendingTransition(
				R.anim.slide_in_bottom_over, R.anim.slide_out_top_under);
	}
}
