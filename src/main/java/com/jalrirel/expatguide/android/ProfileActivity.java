/*
 * Profile screen that schedules the reminder alarms through WakefulIntentService with a
 * ReminderAlarmListener each time it is created, then sets its title.
 */
package com.jalrirel.expatguide.android;

import android.os.Bundle;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.jalrirel.expatguide.android.reminders.ReminderAlarmListener;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_profile)
public class ProfileActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The true argument asks the library to schedule even when alarms already exist.
		WakefulIntentService.scheduleAlarms(new ReminderAlarmListener(), this, true);
		setTitle(R.string.title_profile);
	}

}
