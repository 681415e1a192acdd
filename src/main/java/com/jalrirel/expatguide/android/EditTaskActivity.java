/*
 * Hosts an EditTaskFragment for either an existing task or a new task in a phase, passing both
 * extras to it. Up returns to the task screen when taskIndex is not -1 and otherwise to the phase
 * screen, in both cases reusing the target and clearing the screens above it. Back and up both
 * play the same slide animation.
 */
package com.jalrirel.expatguide.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.jalrirel.expatguide.android.fragments.EditTaskFragment;
import com.jalrirel.expatguide.android.fragments.EditTaskFragment_;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;

@EActivity(R.layout.activity_edit_task)
public class EditTaskActivity extends BaseActivity {

	@Bean
	DataManager dataManager;

	@Extra("task")
	int taskIndex;

	@Extra("phase")
	String phaseKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// A new fragment replaces the content on every onCreate, including after a configuration
		// change.
		EditTaskFragment editTaskFragment = EditTaskFragment_.builder()
				.taskIndex(taskIndex)
				.phaseKey(phaseKey)
				.build();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content, editTaskFragment);
		transaction.commit();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called right after the back handling, so the slide applies to this screen's exit instead
		// of the default transition.
		overridePendingTransition(R.anim.slide_in_bottom_over, R.anim.slide_out_top_under);
	}

	@OptionsItem(android.R.id.home)
	void onUpPressed() {
		// For example, taskIndex 3 returns to TaskActivity for task 3, while -1 returns to
		// PhaseActivity for phaseKey.
		if (taskIndex != -1) {
			TaskActivity_.intent(this)
					.taskIndex(taskIndex)
					.flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
					.start();
		} else {
			PhaseActivity_.intent(this)
					.phaseKey(phaseKey)
					.flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
					.start();
		}

		overridePendingTransition(R.anim.slide_in_bottom_over, R.anim.slide_out_top_under);
	}

}
