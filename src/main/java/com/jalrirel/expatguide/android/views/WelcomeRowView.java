/*
 * A vertical white welcome card that forwards its "show more" and "dismiss" clicks to an
 * OnWelcomeActionListener and can animate its own collapse. collapse stores the measured height in
 * initialHeight before shrinking the row to zero. A later bind of a Welcome that is not hidden
 * writes that height back, so the row regains its size after a collapse. Each bind sets visibility
 * from Welcome.isHidden.
 */
package com.jalrirel.expatguide.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.jalrirel.expatguide.android.R;
import com.jalrirel.expatguide.android.entities.Welcome;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.rowview_welcome)
public class WelcomeRowView extends LinearLayout {

    /**
     * Optional; while it is null, both click handlers do nothing.
     */
    private OnWelcomeActionListener mOnActionListener;

    private static final int ANIMATION_DURATION = 200;

    /**
     * -1 means collapse has never run, and bind then leaves the layout height alone.
     */
    private int initialHeight = -1;

    /**
     * Any argument other than a Welcome throws ClassCastException.
     */
    public void bind(Object object) {
        Welcome welcome = (Welcome) object;

        if (!welcome.isHidden()) {
            setVisibility(View.VISIBLE);

            // The height is restored only after a collapse: a collapse from 240 px stores 240,
            // which is written back here.
            if (initialHeight != -1)
                getLayoutParams().height = initialHeight;
        } else
            setVisibility(View.GONE);
    }

    public WelcomeRowView(Context context) {
        super(context);

        init();
    }

    public WelcomeRowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.white));
    }

    public void setOnActionListener(OnWelcomeActionListener onActionListener) {
        mOnActionListener = onActionListener;
    }

    @Click(R.id.text_showMore)
    void onShowMore() {
        if (mOnActionListener != null)
            mOnActionListener.onShowMore();
    }

    @Click(R.id.text_dismiss)
    void onDismiss() {
        if (mOnActionListener != null)
            mOnActionListener.onDismiss();
    }

    public void collapse() {
        // The height is kept in a field rather than a local so that bind can restore it. Calling
        // this on an unmeasured view stores 0.
        initialHeight = getMeasuredHeight();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    setVisibility(View.GONE);
                } else {
                    // The row shrinks in a straight line: with 240 px and interpolatedTime 0.25,
                    // the height becomes 240 - 60 = 180.
                    getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            // Hides the row at the end even if no frame arrives with an interpolated time of
            // exactly 1.
            @Override public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
            }
            @Override public void onAnimationRepeat(Animation animation) {}
        });

        anim.setDuration(ANIMATION_DURATION);
        startAnimation(anim);
    }

    public interface OnWelcomeActionListener {
        void onShowMore();
        void onDismiss();
    }
}
