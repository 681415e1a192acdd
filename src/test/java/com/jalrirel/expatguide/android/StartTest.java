/*
 * Starts the app through startProfile and checks that the profile activity hosts ProfileFragment_
 * and the retry layout, that the application has built its memory cache and request handler, and
 * that exactly one alarm is scheduled.
 */
package com.jalrirel.expatguide.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import com.jalrirel.expatguide.android.fragments.ProfileFragment_;

import org.junit.Test;

public class StartTest extends AppTestBase {

	/** J1: the launcher opens the profile with its fragment; the application's parts are up. */
	@Test
	public void launcherOpensProfile() throws Exception {
		ProfileActivity_ activity = startProfile();

		assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof ProfileFragment_);
		assertNotNull(activity.findViewById(R.id.layout_retry));
		CustomApplication application = (CustomApplication) activity.getApplication();
		assertNotNull(application.getMemoryCache());
		assertNotNull(application.getRequestHandler());
		// The single scheduled alarm is the daily reminder whose type, trigger time and interval
		// ReminderTest checks.
		assertEquals(1, shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
	}
}
