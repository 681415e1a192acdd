/*
 * A white list row showing a Link's name as the title and its subtitle below. AndroidAnnotations
 * inflates rowview_link and injects both text views, and bind fills them from the Link.
 */
package com.jalrirel.expatguide.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrirel.expatguide.android.R;
import com.jalrirel.expatguide.android.entities.Link;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.rowview_link)
public class LinkRowView extends FrameLayout {
    @ViewById(R.id.text_title)
    TextView textTitle;
    @ViewById(R.id.text_subtitle)
    TextView textSubtitle;

    public LinkRowView(Context context) {
        super(context);
        init();
    }

    public LinkRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so every row gets the white background.
     */
    private void init() {
        setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * The argument must be a Link, or the cast throws ClassCastException. Both texts are replaced
     * on every call, so a reused row shows only the new Link.
     */
    public void bind(final Object object) {
        Link link = (Link) object;

        textTitle.setText(link.getName());
        textSubtitle.setText(link.getSubtitle());
    }

}
