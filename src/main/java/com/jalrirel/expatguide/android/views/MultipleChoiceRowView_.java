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
 * Inflates rowview_multiplechoice into this row and wires checkBoxChoice and textChoice.
 */
public final class MultipleChoiceRowView_
    extends MultipleChoiceRowView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MultipleChoiceRowView_(Context context) {
        super(context);
        init_();
    }

    public MultipleChoiceRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Calls onFinishInflate itself because a view built in code never gets that callback from an
     * inflater.
     */
    public static MultipleChoiceRowView build(Context context) {
        MultipleChoiceRowView_ instance = new MultipleChoiceRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guards against inflating the layout twice when onFinishInflate is called more than once.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.rowview_multiplechoice, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily makes this instance's notifier the current one so the registration lands
        // there, then puts the previous notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MultipleChoiceRowView build(Context context, AttributeSet attrs) {
        MultipleChoiceRowView_ instance = new MultipleChoiceRowView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Until this runs both fields are null and bind would throw NullPointerException.
        checkBoxChoice = ((CheckBox) hasViews.findViewById(R.id.checkbox_choice));
        textChoice = ((TextView) hasViews.findViewById(R.id.text_choice));
    }

}
