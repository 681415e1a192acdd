/*
 * Shows a phase's name and icon and draws a progress bar by sizing the finished-progress view to a
 * fraction of the full screen width. bind reads the Phase, measures the default display, then
 * writes the width into the view's existing layout params.
 */
package com.jalrirel.expatguide.android.views;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrirel.expatguide.android.R;
import com.jalrirel.expatguide.android.entities.Phase;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.rowview_phase)
public class PhaseRowView extends RelativeLayout{

    @ViewById(R.id.layout_progress_finished)
    View layoutProgressFinished;

    @ViewById(R.id.layout_progress_unfinished)
    View layoutProgressUnfinished;

    @ViewById(R.id.image_phaseIcon)
    ImageView imagePhaseIcon;

    @ViewById(R.id.text_phaseName)
    TextView textPhaseName;

    public PhaseRowView(Context context) {
        super(context);
    }

    public void bind(Object object) {
        Phase phase = (Phase)object;

        textPhaseName.setText(phase.getDisplayName());

        imagePhaseIcon.setImageResource(phase.getIconId(false));

        int screenWidth;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // getSize(Point) exists only from API 13; older devices fall back to getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        } else {
            screenWidth = display.getWidth();
        }

        // Progress is used as a fraction of the screen width, not of the row: a progress of 0.25
        // on a 1080 px wide screen gives 270 px. The width goes into the existing params, so those
        // params must already exist when bind runs.
        layoutProgressFinished.getLayoutParams().width = Math.round(phase.getProgress() * screenWidth);
    }

}
