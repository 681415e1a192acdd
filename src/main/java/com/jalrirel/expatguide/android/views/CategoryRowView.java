/*
 * A list row showing a Category's name in white-on-blue style from the rowview_category layout.
 * AndroidAnnotations inflates the layout and fills textCategoryName, and bind then writes the name
 * into it.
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

@EViewGroup(R.layout.rowview_category)
public class CategoryRowView extends FrameLayout {
    @ViewById(R.id.text_categoryName)
    TextView textCategoryName;

    public CategoryRowView(Context context) {
        super(context);
        init();
    }

    public CategoryRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so the row is blue however it is created.
     */
    private void init() {
        setBackgroundColor(getResources().getColor(R.color.blue));
    }

    /**
     * The argument must be a Category, or the cast throws ClassCastException. The text view must
     * already be injected, which happens after inflation.
     */
    public void bind(final Object object) {
        Category category = (Category) object;

        textCategoryName.setText(category.getName());
    }

}
