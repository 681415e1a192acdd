package com.jalrirel.expatguide.android.views;

import android.content.Context;
import android.widget.FrameLayout;

import com.jalrirel.expatguide.android.R;

import org.androidannotations.annotations.EViewGroup;

/**
 * The personalize list's reset row. PersonalizeFragment handles a tap on it.
 */
@EViewGroup(R.layout.rowview_reset)
public class ResetRowView extends FrameLayout {

    public ResetRowView(Context context) {
        super(context);
    }

    /**
     * The row shows a fixed text, so there is nothing to bind.
     */
    public void bind(Object object) {
    }
}
