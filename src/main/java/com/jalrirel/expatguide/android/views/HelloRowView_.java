package com.jalrirel.expatguide.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalrirel.expatguide.android.DataManager_;
import com.jalrirel.expatguide.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates rowview_hello and fills the view and dataManager fields of HelloRowView. Create
 * instances through build().
 */
public final class HelloRowView_
        extends HelloRowView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HelloRowView_(Context context) {
        super(context);
        init_();
    }

    public HelloRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Views made in code get no framework onFinishInflate, so build triggers inflation itself.
     */
    public static HelloRowView build(Context context) {
        HelloRowView_ instance = new HelloRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guards against inflating twice if both build and XML inflation reach this.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.rowview_hello, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier only while registering, then restores the previous one for
        // any enclosing view.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataManager = DataManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static HelloRowView build(Context context, AttributeSet attrs) {
        HelloRowView_ instance = new HelloRowView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // New @ViewById fields in HelloRowView need a lookup here too.
        textHelloHeadline = (TextView) hasViews.findViewById(R.id.text_helloHeadline);
        textHelloBody = (TextView) hasViews.findViewById(R.id.text_helloBody);
        divider = hasViews.findViewById(R.id.layout_divider);
    }

}
