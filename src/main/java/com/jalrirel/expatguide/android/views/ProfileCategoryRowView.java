/*
 * Shows one profile category name in a white list row by casting the bound item to ProfileCategory
 * and writing its name into the injected TextView.
 */
package com.jalrirel.expatguide.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrirel.expatguide.android.R;
import com.jalrirel.expatguide.android.entities.ProfileCategory;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.rowview_profilecategory)
public class ProfileCategoryRowView extends FrameLayout{

    @ViewById(R.id.text_profileCategoryName)
    TextView textProfileCategoryName;

    public ProfileCategoryRowView(Context context) {
        super(context);

        init();
    }

    public ProfileCategoryRowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Shared by both constructors, so the white background applies whether the view is created in
     * code or inflated from XML.
     */
    private void init() {
        setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * The argument must be a ProfileCategory, or the cast throws; textProfileCategoryName must
     * already be injected.
     */
    public void bind(Object object) {
        ProfileCategory profileCategory = (ProfileCategory) object;

        textProfileCategoryName.setText(profileCategory.getName());
    }
}
