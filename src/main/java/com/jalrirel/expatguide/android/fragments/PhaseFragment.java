/*
 * Shows one phase: its help text first, then its visible tasks grouped under category headers, and
 * keeps that list in step with the shared data. Toggling a task's check box marks it finished,
 * saves, and sends task and phase completion events to analytics. Tapping a task opens it by its
 * position in the visible-tasks list, and the menu item opens the editor for a new task in this
 * phase. On resume the list is rebuilt, so edits made on other screens show up.
 */
package com.jalrirel.expatguide.android.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

import com.jalrirel.expatguide.android.BaseActivity;
import com.jalrirel.expatguide.android.CustomApplication;
import com.jalrirel.expatguide.android.DataManager;
import com.jalrirel.expatguide.android.EditTaskActivity_;
import com.jalrirel.expatguide.android.R;
import com.jalrirel.expatguide.android.TaskActivity;
import com.jalrirel.expatguide.android.TaskActivity_;
import com.jalrirel.expatguide.android.adapter.CustomAdapter;
import com.jalrirel.expatguide.android.entities.Data;
import com.jalrirel.expatguide.android.entities.Phase;
import com.jalrirel.expatguide.android.entities.Task;
import com.jalrirel.expatguide.android.utils.TrackerHelper;
import com.jalrirel.expatguide.android.views.TaskRowView;
import com.jalrirel.expatguide.android.widgets.PinnedSectionListView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_phase)
@OptionsMenu(R.menu.phase)
public class PhaseFragment extends Fragment {
	
	@Bean
	DataManager dataManager;
	@Bean
	CustomAdapter adapterTasks;
	@App
	CustomApplication application;

	@ViewById(R.id.list_tasks)
	PinnedSectionListView listTasks;
	/**
	 * Key of the shown phase. It selects the help text and icon, filters the tasks and is passed
	 * on to new tasks.
	 */
	@FragmentArg("phase_key")
	String phaseKey;
	
	@AfterViews
	void afterViews() {
		Data data = dataManager.getData();
		
		addData(data);
		
		listTasks.setFastScrollEnabled(false);
		listTasks.setAdapter(adapterTasks);
		listTasks.setFastScrollEnabled(true);
		
		
		adapterTasks.setOnTaskActionListener(new TaskRowView.OnTaskActionListener() {					
			@Override
			public void onCheckChanged(Task task, String tag, boolean checked) {				
				task.setFinished(checked);
				Phase p = dataManager.getData().getPhase(task.getPhaseKey());
				// Progress is computed after setFinished, over the visible tasks under the current
				// showInactiveTasks setting, so it already includes this change.
				float progress = p.calculateProgress(dataManager.getData().getVisibleTasks(dataManager.getAppSettings().showInactiveTasks()));

				dataManager.saveDataAsync();
				
				if (checked) {
					// if user finished a todo -> tracking
					String label = task.getName();
					// Custom tasks are reported under one shared label instead of their own name.
					if (task.isCustom()) {
						label = TrackerHelper.LABEL_OWN_TODO;
					}
					
					Tracker tracker = ((BaseActivity)getActivity()).getTracker();
					tracker.send(new HitBuilders.EventBuilder().setCategory(TrackerHelper.CATEGORY_TASK)
							.setAction(TrackerHelper.ACTION_COMPLETED_TASK)
							.setLabel(label)
							.build());
				}
								
				// A phase completion event is sent whenever a toggle leaves progress at exactly 1.
				if (progress == 1f) {														
					// if user finished a phase -> tracking
					Tracker tracker = ((BaseActivity)getActivity()).getTracker();
					tracker.send(new HitBuilders.EventBuilder().setCategory(TrackerHelper.CATEGORY_PHASE)
							.setAction(TrackerHelper.ACTION_COMPLETED_PHASE)
							.setLabel(p.getName())
							.build());
				}
			}				
		});
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
		// An empty adapter is left as it is; otherwise the rows are rebuilt from the current data.
		if (!adapterTasks.isEmpty()) {
			updateData();
		}
	}
	
	private void updateData() {
		// rebuilt every time, so that edited tasks stand under their current category
		adapterTasks.clear();
		addData(dataManager.getData());		
		adapterTasks.notifyDataSetChanged();
	}
	
	private void addData(Data data) {
		adapterTasks.setForcedNumberOfDifferentTypes(3);
		// Only the first phase with a matching key contributes its help text and sets the action
		// bar icon.
		for (Phase p : data.getPhases()) {
			if (p.getKey().equals(phaseKey)) {						
				adapterTasks.add(p.getHelpText());
				
				((ActionBarActivity)getActivity()).getSupportActionBar().setIcon(p.getIconId(true));
				break;
			}
		}
		
		List<Task> tasks = Task.getTasks(phaseKey, data.getVisibleTasks(dataManager.getAppSettings().showInactiveTasks()));
		
		// LinkedHashSet keeps each category once, in the order it first appears among the tasks.
		// For example, tasks in categories X, Y, X give header X with both X tasks, then header Y
		// with its task.
		Set<String> categories = new LinkedHashSet<String>();
		for (Task t : tasks) {
			categories.add(t.getCategoryKey());
		}
		
		for (String categoryKey : categories) {
			List<Task> tasksByCategory = Task.getTasksByCategory(categoryKey, tasks);
			
			if (!tasksByCategory.isEmpty()) {
				adapterTasks.add(dataManager.getData().getCategory(categoryKey));
			}

			for (Task t : tasksByCategory) {							
				adapterTasks.add(t);
			}
		}									
	}

	@ItemClick(R.id.list_tasks)
	void itemClicked(Object o) {
		if (!(o instanceof Task)) {
			return;
		}
		
		Task task = (Task)o;
		
		// The index is the task's position in the visible-tasks list filtered by the current
		// showInactiveTasks setting, the same list EditTaskFragment indexes with taskIndex. The
		// first equal task wins.
		for (int i = 0; i < dataManager.getData().getVisibleTasks(dataManager.getAppSettings().showInactiveTasks()).size(); i++) {
			Task t = dataManager.getData().getVisibleTasks(dataManager.getAppSettings().showInactiveTasks()).get(i);
			if (t.equals(task)) {
				TaskActivity_.intent(getActivity()).taskIndex(i).launchType(TaskActivity.LAUNCH_TYPE_PHASE).start();
				getActivity().overridePendingTransition(
						R.anim.slide_in_right_under, R.anim.slide_out_left_over);
				
				break;
			}
		}		
	}
	
	@OptionsItem(R.id.action_new)
	void newTaskClicked() {
		// A taskIndex of -1 is the value EditTaskFragment treats as a new task, with no existing
		// task to load.
		EditTaskActivity_.intent(PhaseFragment.this).taskIndex(-1).phaseKey(phaseKey).start();
		getActivity().overridePendingTransition(
				R.anim.slide_in_top_under, R.anim.slide_out_bottom_over);
	}

}
