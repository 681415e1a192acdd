/*
 * Shows a help card with a title and text in a vertical white row, forwarding the "show more" and
 * "dismiss" clicks to an OnWelcomeActionListener. AndroidAnnotations wires those clicks to
 * onShowMore and onDismiss. collapse shrinks the row from its measured height to zero over
 * ANIMATION_DURATION milliseconds, then hides it.
 */
package com.jalrirel.expatguide.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrirel.expatguide.android.R;
import com.jalrirel.expatguide.android.entities.PhaseText;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.rowview_phasetext)
public class PhaseTextRowView extends LinearLayout {

    @ViewById(R.id.text_phaseHelpTitle)
    TextView textTitle;

    @ViewById(R.id.text_phaseHelpText)
    TextView text;

    /**
     * Optional; while it is null, both click handlers do nothing.
     */
    private OnWelcomeActionListener mOnActionListener;

    /**
     * Length of the collapse animation in milliseconds.
     */
    private static final int ANIMATION_DURATION = 200;

    /**
     * Any argument other than a PhaseText throws ClassCastException.
     */
    public void bind(Object object) {
        PhaseText phaseText = (PhaseText) object;

        textTitle.setText(phaseText.getTitle());
        text.setText(phaseText.getText());
    }

    public PhaseTextRowView(Context context) {
        super(context);

        init();
    }

    public PhaseTextRowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Both constructors call this, so the orientation and background apply whether the view is
     * built in code or inflated with attributes.
     */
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
        // The height is taken once, when the animation starts, so the view must already be
        // measured; an unmeasured view yields 0 and has nothing to shrink.
        final int initialHeight = getMeasuredHeight();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is hidden instead of being set to height 0.
                // onAnimationEnd below also sets GONE, so the row ends hidden even if no frame
                // arrives with a time of exactly 1.
                if (interpolatedTime == 1) {
                    setVisibility(View.GONE);
                } else {
                    // The row shrinks in a straight line: with initialHeight 300 and
                    // interpolatedTime 0.5, the height becomes 300 - 150 = 150. requestLayout
                    // applies the new height on each frame.
                    getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    requestLayout();
                }
            }

            // Returning true declares that this animation changes the view's size.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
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
