package com.jalrirel.expatguide.android.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The de.halfbit list that keeps the current section header pinned at the top.
 */
public class PinnedSectionListView extends de.halfbit.pinnedsection.PinnedSectionListView {

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface PinnedSectionListAdapter extends de.halfbit.pinnedsection.PinnedSectionListView.PinnedSectionListAdapter {
    }
}
