// Stand-in for CWAC's AlarmReceiver: on the alarm, creates the named AlarmListener and has it send its work.
package com.commonsware.cwac.wakeful;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            WakefulIntentService.AlarmListener listener = (WakefulIntentService.AlarmListener)
                    Class.forName(intent.getStringExtra(WakefulIntentService.EXTRA_LISTENER)).newInstance();
            listener.sendWakefulWork(context);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
