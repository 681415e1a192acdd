package com.jalrirel.expatguide.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrirel.expatguide.android.DataManager_;
import com.jalrirel.expatguide.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChoiceRowView_
        extends ChoiceRowView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChoiceRowView_(Context context) {
        super(context);
        init_();
    }

    public ChoiceRowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * A view created in code never gets onFinishInflate from the framework, so build calls it to
     * inflate the layout.
     */
    public static ChoiceRowView build(Context context) {
        ChoiceRowView_ instance = new ChoiceRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops the layout inflating twice when both build and XML inflation call this.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.rowview_choice, this);
            // Must come after inflate so the lookups in onViewChanged find the children.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this view's notifier so the listener registers with it, then restores the
        // previous one for any enclosing view.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataManager = DataManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ChoiceRowView build(Context context, AttributeSet attrs) {
        ChoiceRowView_ instance = new ChoiceRowView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each @ViewById field in ChoiceRowView needs a matching lookup here.
        textChosen = (TextView) hasViews.findViewById(R.id.text_chosen);
        textChoiceName = (TextView) hasViews.findViewById(R.id.text_choiceName);
        imageChoiceIcon = (ImageView) hasViews.findViewById(R.id.image_choiceIcon);
    }

}
