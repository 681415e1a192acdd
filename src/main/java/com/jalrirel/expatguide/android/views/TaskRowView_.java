package com.jalrirel.expatguide.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalrirel.expatguide.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates rowview_task into this row and wires its four child views.
 */
public final class TaskRowView_
    extends TaskRowView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TaskRowView_(Context context) {
        super(context);
        init_();
    }

    public TaskRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * A view created in code gets no onFinishInflate from an inflater, so build calls it to
     * inflate the layout and bind the fields.
     */
    public static TaskRowView build(Context context) {
        TaskRowView_ instance = new TaskRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the layout from being added twice if onFinishInflate runs again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.rowview_task, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier only long enough to register itself, then restores the
        // previous one so the registration does not reach other views.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static TaskRowView build(Context context, AttributeSet attrs) {
        TaskRowView_ instance = new TaskRowView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // shadowInner needs no cast because it is held as a plain View.
        shadowInner = hasViews.findViewById(R.id.shadowInner);
        textTaskTime = ((TextView) hasViews.findViewById(R.id.text_taskTime));
        textTaskName = ((TextView) hasViews.findViewById(R.id.text_taskName));
        checkboxTaskFinished = ((CheckBox) hasViews.findViewById(R.id.checkbox_taskFinished));
    }

}
