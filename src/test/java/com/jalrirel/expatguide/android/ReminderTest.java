package com.jalrirel.expatguide.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.jalrirel.expatguide.android.entities.Task;
import com.jalrirel.expatguide.android.reminders.ReminderService_;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class ReminderTest extends AppTestBase {

	/** J18: the profile sets a daily alarm due at the next 09:00; when it goes off, the one task due today is notified and the notification opens it. */
	@Test
	public void alarmNotifiesTheTaskDueToday() throws Exception {
		ProfileActivity_ profile = startProfile();
		ShadowAlarmManager alarms = shadowOf(profile.getSystemService(AlarmManager.class));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		Calendar nine = Calendar.getInstance();
		nine.set(Calendar.HOUR_OF_DAY, 9);
		nine.set(Calendar.MINUTE, 0);
		nine.set(Calendar.SECOND, 0);
		nine.set(Calendar.MILLISECOND, 0);
		if (nine.getTimeInMillis() < System.currentTimeMillis()) {
			nine.add(Calendar.DATE, 1);
		}
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		assertEquals(nine.getTimeInMillis() - System.currentTimeMillis(), alarm.getTriggerAtMs() - SystemClock.elapsedRealtime(), 60_000);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

		arrive(1); // "Get a local phone number" is due a day after arrival
		List<Notification> shown = goOff(alarms);
		assertEquals(1, shown.size());
		Notification n = shown.get(0);
		assertEquals("A task is due today", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Get a local phone number", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(data().getTasks().get(10).getDescription(), n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		n.contentIntent.send();
		Activity screen = start(TaskActivity_.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("Get a local phone number", ((TextView) screen.findViewById(R.id.text_taskName)).getText().toString());
	}

	/** J18 branches: nothing due, no notification; a later day's single task opens its own screen; several give one summary that opens the profile; all finished, none. */
	@Test
	public void reminderBranches() throws Exception {
		ShadowAlarmManager alarms = shadowOf(startProfile().getSystemService(AlarmManager.class));
		assertTrue(goOff(alarms).isEmpty());
		arrive(1);
		assertEquals(1, goOff(alarms).size());
		arrive(3); // the next day's task, the first notification left untapped
		goOff(alarms).get(0).contentIntent.send();
		Activity screen = start(TaskActivity_.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("Register your address", ((TextView) screen.findViewById(R.id.text_taskName)).getText().toString());

		data().getTasks().add(new Task("Call home", "", Calendar.getInstance(), "NO_CATEGORY_KEY", "settling_in"));
		arrive(3); // an own task due today besides "Register your address"
		List<Notification> shown = goOff(alarms);
		assertEquals(1, shown.size());
		Bundle extras = shown.get(0).extras;
		assertEquals("Tasks due today", extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("2 tasks are due today", extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("2 tasks are due today:\nRegister your address, Call home", extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		shown.get(0).contentIntent.send();
		assertEquals(ProfileActivity_.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		for (Task task : data().getTasks()) {
			task.setFinished(true);
		}
		dataManager().saveData();
		assertTrue(goOff(alarms).isEmpty());
	}

	/** Sets arrival the given days ago, as Personalize does, and saves. */
	private static void arrive(int daysAgo) {
		Calendar arrival = Calendar.getInstance();
		arrival.add(Calendar.DATE, -daysAgo);
		data().setArrivalDate(arrival);
		data().calculateData(dataManager().getAppSettings());
		dataManager().saveData();
	}

	/** The alarm goes off in a new process: its receiver starts the service, which runs; returns the notifications shown. */
	private static List<Notification> goOff(ShadowAlarmManager alarms) throws Exception {
		restart();
		NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		manager.cancelAll();
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ReminderService_.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(ReminderService_.class, service).create().handleIntent().destroy();
		return shadowOf(manager).getAllNotifications();
	}
}
