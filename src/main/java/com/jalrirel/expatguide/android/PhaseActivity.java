/*
 * Hosts a PhaseFragment for the key given in the "phase_key" extra, under an action bar with an up
 * arrow and an empty title. Up goes to ProfileActivity, reusing it and clearing the screens above
 * it. Back and up both slide to the right.
 */
package com.jalrirel.expatguide.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.jalrirel.expatguide.android.fragments.PhaseFragment;
import com.jalrirel.expatguide.android.fragments.PhaseFragment_;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;

@EActivity(R.layout.activity_phase)
public class PhaseActivity extends BaseActivity {

	@Extra("phase_key")
	String phaseKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// An empty string is set so that no activity label appears next to the up arrow.
		getSupportActionBar().setTitle("");

		// A new fragment replaces the content on every onCreate, built from the current phaseKey.
		PhaseFragment phaseFragment = PhaseFragment_.builder().phaseKey(phaseKey).build();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content, phaseFragment);
		transaction.commit();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left_over, R.anim.slide_out_right_under);
	}

	@OptionsItem(android.R.id.home)
	void onUpPressed() {
		// Reuses an existing ProfileActivity and drops the activities above it, instead of
		// stacking a second profile screen.
		ProfileActivity_.intent(this)
				.flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
				.start();
		overridePendingTransition(R.anim.slide_in_left_over, R.anim.slide_out_right_under);
	}

}
