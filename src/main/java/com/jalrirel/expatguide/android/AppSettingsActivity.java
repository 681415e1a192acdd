/*
 * Settings screen that remembers whether data was reset, and picks the exit from that. After a
 * reset, back and up both return to ProfileActivity and drop the screens above it; otherwise back
 * and up just leave, and every exit fades.
 */
package com.jalrirel.expatguide.android;

import android.content.Intent;
import android.support.v7.app.ActionBarActivity;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;

@EActivity(R.layout.activity_app_settings)
public class AppSettingsActivity extends ActionBarActivity {

	/**
	 * Only resetData sets this and nothing in this class clears it, so once set, every later back
	 * or up goes to the profile.
	 */
	private boolean dataReset = false;

	@Override
	public void onBackPressed() {
		// CLEAR_TOP with SINGLE_TOP reuses an existing ProfileActivity and removes the activities
		// above it, instead of going back to a screen built from the data before the reset.
		if (dataReset) {
			ProfileActivity_.intent(this)
					.flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
					.start();
		} else {
			super.onBackPressed();
		}

		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public void resetData() {
		dataReset = true;
	}

	@OptionsItem(android.R.id.home)
	void onUpPressed() {
		if (dataReset) {
			ProfileActivity_.intent(this)
					.flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
					.start();
		} else {
			finish();
		}

		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

}
