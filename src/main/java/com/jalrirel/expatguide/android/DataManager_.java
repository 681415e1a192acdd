package com.jalrirel.expatguide.android;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DataManager_
    extends DataManager
{

    private Context context_;
    private static DataManager_ instance_;

    private DataManager_(Context context) {
        super();
        context_ = context;
    }

    /**
     * The first caller's context fixes the instance. Only its application context is kept, so no
     * activity is held.
     */
    public static DataManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is set aside while init_ runs and then restored, leaving the
            // caller's notifier as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DataManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        application = CustomApplication_.getInstance();
        mContext = context_;
    }

}
