/*
 * Hosts a TaskFragment for a position in the visible task list, and reads from launch_type whether
 * it was opened from a phase or from the profile. For the phase case, up finds the task's phase
 * key in the data; otherwise up goes to the profile. Both paths reuse the target screen, clear the
 * screens above it and slide to the right.
 */
package com.jalrirel.expatguide.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.jalrirel.expatguide.android.entities.Data;
import com.jalrirel.expatguide.android.entities.Task;
import com.jalrirel.expatguide.android.fragments.TaskFragment;
import com.jalrirel.expatguide.android.fragments.TaskFragment_;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;

@EActivity(R.layout.activity_task)
public class TaskActivity extends BaseActivity {

	/**
	 * These values come in through the "launch_type" extra; onUpPressed treats any value other
	 * than LAUNCH_TYPE_PHASE the same as the profile.
	 */
	public static final int LAUNCH_TYPE_PHASE = 0;
	public static final int LAUNCH_TYPE_PROFILE = 1;
	@Bean
	DataManager dataManager;
	@Extra("task")
	int taskIndex;
	@Extra("launch_type")
	int launchType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		TaskFragment taskFragment = TaskFragment_.builder().taskIndex(taskIndex).build();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content, taskFragment);
		transaction.commit();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left_over, R.anim.slide_out_right_under);
	}

	@OptionsItem(android.R.id.home)
	void onUpPressed() {

		if (launchType == LAUNCH_TYPE_PHASE) {

			// getData may read from disk here, and returns null if no data exists.
			Data data = dataManager.getData();
			// taskIndex points into the list filtered by the current show-inactive setting, so it
			// must have been taken from a list built with the same setting; otherwise it can
			// select another task or fall outside the list and throw.
			Task task = data.getVisibleTasks(dataManager.getAppSettings().showInactiveTasks()).get(taskIndex);
			// The phase key passed on is the key of the phase that getPhase returns for the task's
			// own phase key.
			String phaseKey = data.getPhase(task.getPhaseKey()).getKey();

			PhaseActivity_.intent(this)
					.phaseKey(phaseKey)
					.flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
					.start();
			overridePendingTransition(R.anim.slide_in_left_over, R.anim.slide_out_right_under);

		} else {
			ProfileActivity_.intent(this)
					.flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
					.start();
			overridePendingTransition(R.anim.slide_in_left_over, R.anim.slide_out_right_under);
		}

	}

}
