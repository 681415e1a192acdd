package com.jalrirel.expatguide.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalrirel.expatguide.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates rowview_link into this row and binds textTitle and textSubtitle once that layout
 * exists.
 */
public final class LinkRowView_
    extends LinkRowView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LinkRowView_(Context context) {
        super(context);
        init_();
    }

    public LinkRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * A view created in code never receives onFinishInflate from a layout inflater, so build calls
     * it to inflate the layout and bind the fields.
     */
    public static LinkRowView build(Context context) {
        LinkRowView_ instance = new LinkRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops the layout from being added twice if onFinishInflate runs again after
        // build.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.rowview_link, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier current only long enough to register itself, then
        // restores the previous one so other views are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static LinkRowView build(Context context, AttributeSet attrs) {
        LinkRowView_ instance = new LinkRowView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both fields stay null until this runs.
        textSubtitle = ((TextView) hasViews.findViewById(R.id.text_subtitle));
        textTitle = ((TextView) hasViews.findViewById(R.id.text_title));
    }

}
