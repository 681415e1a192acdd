/*
 * A list row showing a ChoiceCategory's name in the same blue rowview_category layout used for
 * plain categories. AndroidAnnotations inflates the layout and injects the text view, which bind
 * fills.
 */
package com.jalrirel.expatguide.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrirel.expatguide.android.R;
import com.jalrirel.expatguide.android.entities.ChoiceCategory;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.rowview_category)
public class ChoiceCategoryRowView extends FrameLayout {
    @ViewById(R.id.text_categoryName)
    TextView textCategoryName;

    public ChoiceCategoryRowView(Context context) {
        super(context);
        init();
    }

    public ChoiceCategoryRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so the blue background is set however the view is built.
     */
    private void init() {
        setBackgroundColor(getResources().getColor(R.color.blue));
    }

    /**
     * The argument must be a ChoiceCategory, or the cast throws ClassCastException.
     * textCategoryName is set only after the layout is inflated and injected.
     */
    public void bind(final Object object) {
        ChoiceCategory category = (ChoiceCategory) object;

        textCategoryName.setText(category.getName());
    }

}
