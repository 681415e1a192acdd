/*
 * Runs in the background when the daily alarm fires and posts a notification for unfinished tasks
 * due today. doWakefulWork loads the data if needed and collects the visible-list positions of
 * tasks where isToday(now) holds and that are not finished. One match gives a notification that
 * opens TaskActivity for that task; several give a summary listing their names that opens
 * ProfileActivity. Both forms use notification id 0, so each new one replaces the previous one.
 */
package com.jalrirel.expatguide.android.reminders;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.jalrirel.expatguide.android.DataManager;
import com.jalrirel.expatguide.android.ProfileActivity_;
import com.jalrirel.expatguide.android.R;
import com.jalrirel.expatguide.android.TaskActivity_;
import com.jalrirel.expatguide.android.entities.Task;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EIntentService;

@EIntentService
public class ReminderService extends WakefulIntentService {

    @Bean
    DataManager dataManager;

    public ReminderService() {
        // The name is passed to IntentService, which uses it for its worker thread.
        super("Reminder Service");
    }

    @Override
    protected void doWakefulWork(Intent intent) {

        // The service can start while the app's data is not loaded; loadData is tried once, and
        // the second check skips all work if the data is still not ready.
        if (!dataManager.isReady()) {
            dataManager.loadData();
        }

        if (dataManager.isReady()) {

            List<Task> visibleTasks = dataManager.getData().getVisibleTasks(dataManager.getAppSettings().showInactiveTasks());
            Calendar now = Calendar.getInstance();
            // Positions rather than Task objects are kept because both notifications reopen tasks
            // by visible-list position.
            List<Integer> taskIndices = new ArrayList<Integer>();

            for (int i = 0; i < visibleTasks.size(); i++) {

                Task task = visibleTasks.get(i);
                if (task.isToday(now) && !task.isFinished()) {
                    taskIndices.add(i);
                }
            }

            // No due tasks means no notification is posted.
            if (taskIndices.size() == 1) {
                showNotification(taskIndices.get(0));
            } else if (taskIndices.size() > 1) {
                showNotification(taskIndices);
            }
        }
    }

    private void showNotification(List<Integer> taskIndices) {

        // Builds a comma-separated name list, e.g. "A, B, C" for three tasks; the visible list is
        // fetched again for each name, so the positions hold only while it matches the one scanned
        // in doWakefulWork.
        String taskListString = dataManager.getData().getVisibleTasks(dataManager.getAppSettings().showInactiveTasks()).get(taskIndices.get(0)).getName();

        for (int i = 1; i < taskIndices.size(); i++) {

            taskListString = taskListString + ", " + dataManager.getData().getVisibleTasks(dataManager.getAppSettings().showInactiveTasks()).get(taskIndices.get(i)).getName();
        }

        // Build notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.icon_launcher)
                .setContentTitle(getString(R.string.notification_multiple_title))
                .setContentText(getString(R.string.notification_multiple_text, taskIndices.size()))
                .setAutoCancel(true)
                .setTicker(getString(R.string.notification_multiple_title))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(getString(R.string.notification_multiple_text_extended, taskIndices.size(), taskListString)));

        Intent notificationIntent = ProfileActivity_.intent(getApplicationContext()).get();
        // Tapping opens the profile screen rather than any one task; request code 0 is the same
        // one the single-task notification uses.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();

        // Issue the notification.
        NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mgr.notify(0, notification);    // Will overwrite previous notification.
    }

    private void showNotification(Integer taskIndex) {

        // Repeats the visible-list lookup used to find the position, with the same inactive-task
        // setting.
        Task task = dataManager.getData().getVisibleTasks(dataManager.getAppSettings().showInactiveTasks()).get(taskIndex);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.icon_launcher)
                .setContentTitle(getString(R.string.notification_single_title))
                .setContentText(task.getName())
                .setAutoCancel(true)
                .setTicker(task.getName())
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(task.getDescription()));

        // The notification carries a visible-list index, so it points to the right task only while
        // the task list and the inactive setting stay unchanged.
        // FLAG_UPDATE_CURRENT puts today's index into a PendingIntent still held by an earlier,
        // untapped notification.
        Intent notificationIntent = TaskActivity_.intent(getApplicationContext()).taskIndex(taskIndex).get();
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();

        // Issue the notification.
        NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mgr.notify(0, notification);    // Will overwrite previous notification.
    }
}
