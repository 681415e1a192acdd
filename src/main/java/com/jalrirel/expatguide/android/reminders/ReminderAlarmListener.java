/*
 * Schedules a daily wake-up alarm at 09:00 local time and passes each firing to ReminderService_
 * as wakeful work through the CWAC WakefulIntentService library. scheduleAlarms turns the
 * wall-clock distance to the next 09:00 into an elapsed-realtime trigger that then repeats every
 * day.
 */
package com.jalrirel.expatguide.android.reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import java.util.Calendar;

public class ReminderAlarmListener implements WakefulIntentService.AlarmListener {

    /**
     * Reminder time of day in the device's default time zone.
     */
    private static final int HOUR_OF_DAY = 9;
    private static final int MINUTE = 0;
    private static final int SECOND = 0;
    private static final int MILLISECOND = 0;

    @Override
    public void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context context) {

        Calendar now = Calendar.getInstance();

        // Calculate the first alarm time.
        Calendar firstAlarm = (Calendar) now.clone();
        firstAlarm.set(Calendar.HOUR_OF_DAY, HOUR_OF_DAY);
        firstAlarm.set(Calendar.MINUTE, MINUTE);
        firstAlarm.set(Calendar.SECOND, SECOND);
        firstAlarm.set(Calendar.MILLISECOND, MILLISECOND);

        // If it is today already, make sure we take the next day.
        if (firstAlarm.before(now)) {
            // Example: at 10:30 today's 09:00 is past, so it moves to 09:00 tomorrow, a delta of
            // 22.5 hours.
            firstAlarm.add(Calendar.DAY_OF_WEEK, 1);
        }

        // Number of milliseconds until the first alarm.
        long delta = firstAlarm.getTimeInMillis() - now.getTimeInMillis();

        // Elapsed realtime is not moved by clock changes; the wall-clock delta converts the target
        // into that time base, and repeats follow one day apart.
        mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delta, AlarmManager.INTERVAL_DAY, pi);
    }

    @Override
    public void sendWakefulWork(Context context) {
        WakefulIntentService.sendWakefulWork(context, ReminderService_.class);
    }

    @Override
    public long getMaxAge() {

        // Handed to the library as the maximum age, here 172,800,000 ms.
        int days = 2;

        // Number of milliseconds in 2 days.
        return days * AlarmManager.INTERVAL_DAY;
    }
}
