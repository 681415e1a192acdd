package com.jalrirel.expatguide.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.jalrirel.expatguide.android.DataManager_;
import com.jalrirel.expatguide.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates rowview_help and fills switchHelp and dataManager for HelpRowView. Create instances
 * through build().
 */
public final class HelpRowView_
        extends HelpRowView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HelpRowView_(Context context) {
        super(context);
        init_();
    }

    public HelpRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Views made in code receive no framework onFinishInflate, so build calls it to inflate.
     */
    public static HelpRowView build(Context context) {
        HelpRowView_ instance = new HelpRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Ensures the layout is inflated once even if this runs twice.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.rowview_help, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is active only during registration; the previous one is restored
        // for any enclosing view.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataManager = DataManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static HelpRowView build(Context context, AttributeSet attrs) {
        HelpRowView_ instance = new HelpRowView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // switchHelp stays null until this runs, so bind must come after inflation.
        switchHelp = (CompoundButton) hasViews.findViewById(R.id.switch_help);
    }

}
