/*
 * A list row showing a Category's name on a white background, using the single-choice layout's
 * text_choice view. AndroidAnnotations inflates the layout and injects the field, and bind writes
 * the name into it.
 */
package com.jalrirel.expatguide.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrirel.expatguide.android.R;
import com.jalrirel.expatguide.android.entities.Category;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.rowview_singlechoice)
public class CategorySimpleRowView extends FrameLayout {
    @ViewById(R.id.text_choice)
    TextView textCategoryName;

    public CategorySimpleRowView(Context context) {
        super(context);
        init();
    }

    public CategorySimpleRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so every instance gets the white background.
     */
    private void init() {
        setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Anything but a Category fails the cast with ClassCastException. The view field is filled by
     * AndroidAnnotations after inflation, so bind must run after that.
     */
    public void bind(final Object object) {
        Category category = (Category) object;

        textCategoryName.setText(category.getName());
    }

}
