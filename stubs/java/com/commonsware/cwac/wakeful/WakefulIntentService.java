// Stand-in for CWAC WakefulIntentService: alarms through AlarmReceiver, work run under a partial wake lock.
package com.commonsware.cwac.wakeful;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {
    static final String EXTRA_LISTENER = "com.commonsware.cwac.wakeful.LISTENER";
    private static PowerManager.WakeLock sLock;

    /** Schedules the alarms and does the work they trigger; AlarmReceiver creates it by class name. */
    public interface AlarmListener {
        void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context ctxt);

        void sendWakefulWork(Context ctxt);

        long getMaxAge();
    }

    public WakefulIntentService(String name) {
        super(name);
    }

    protected abstract void doWakefulWork(Intent intent);

    /** Lets the listener schedule its alarms when forced or when none are pending yet. */
    public static void scheduleAlarms(AlarmListener listener, Context ctxt, boolean force) {
        Intent intent = new Intent(ctxt, AlarmReceiver.class).putExtra(EXTRA_LISTENER, listener.getClass().getName());
        if (force || PendingIntent.getBroadcast(ctxt, 0, intent, PendingIntent.FLAG_NO_CREATE) == null) {
            PendingIntent pi = PendingIntent.getBroadcast(ctxt, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            listener.scheduleAlarms((AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE), pi, ctxt);
        }
    }

    public static void sendWakefulWork(Context ctxt, Class<?> clsService) {
        getLock(ctxt).acquire();
        ctxt.startService(new Intent(ctxt, clsService));
    }

    private static synchronized PowerManager.WakeLock getLock(Context ctxt) {
        if (sLock == null) {
            PowerManager pm = (PowerManager) ctxt.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            sLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakefulIntentService");
        }
        return sLock;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            PowerManager.WakeLock lock = getLock(this);
            // A service started without sendWakefulWork holds no lock to release.
            if (lock.isHeld()) {
                lock.release();
            }
        }
    }
}
