/*
 * Shows a task as a row with its name, its reminder text and a "finished" checkbox. bind copies
 * the Task's state into the injected views, striking through the names of finished tasks and
 * greying inactive ones. It also wires the checkbox so that a click both notifies the
 * OnTaskActionListener and updates the strike-through through setTextChecked. The listener
 * receives null for the task and identifies the row by its tag.
 */
package com.jalrirel.expatguide.android.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrirel.expatguide.android.R;
import com.jalrirel.expatguide.android.entities.Task;

import java.util.Calendar;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.rowview_task)
public class TaskRowView extends RelativeLayout {

    @ViewById(R.id.checkbox_taskFinished)
    CheckBox checkboxTaskFinished;

    @ViewById(R.id.text_taskName)
    TextView textTaskName;

    @ViewById(R.id.text_taskTime)
    TextView textTaskTime;

    @ViewById(R.id.shadowInner)
    View shadowInner;

    private OnTaskActionListener mOnActionListener;

    public TaskRowView(Context context) {
        super(context);

        init();
    }

    public TaskRowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        setBackgroundColor(getResources().getColor(R.color.white));
    }

    public void bind(Object object) {
        final Task task = (Task) object;

        textTaskName.setText(task.getName());

        // Combining flags with OR and AND-NOT keeps the other paint flags unchanged. Both branches
        // are needed because a recycled row may still carry the strike-through from an earlier
        // task.
        if (task.isFinished()) {
            textTaskName.setPaintFlags(textTaskName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            textTaskName.setPaintFlags(textTaskName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // The reminder text is computed against the current time at bind, so it stays as it is
        // until the row is bound again.
        textTaskTime.setText(task.getReminderString(Calendar.getInstance()));

        checkboxTaskFinished.setChecked(task.isFinished());

        // The handler is attached after setChecked, so binding itself never triggers the listener.
        checkboxTaskFinished.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing tag is sent as an empty string instead of throwing.
                if (mOnActionListener != null)
                    mOnActionListener.onCheckChanged(null, (getTag() == null ? "" :
                            getTag().toString()), ((CompoundButton)v).isChecked());

                // This runs whether or not a listener is set, so the strike-through follows the
                // checkbox at once, before any data refresh.
                setTextChecked(((CompoundButton) v).isChecked());
            }
        });

        // Inactive state changes only the colour; the strike-through depends only on the finished
        // flag.
        if (task.isInactive())
            textTaskName.setTextColor(getResources().getColor(R.color.grey));
        else
            textTaskName.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Applies the same flag logic as bind, but driven by the checkbox state passed in rather than
     * by the Task.
     */
    public void setTextChecked(boolean checked) {
        if (checked)
            textTaskName.setPaintFlags(textTaskName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        else
            textTaskName.setPaintFlags(textTaskName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void setOnActionListener(OnTaskActionListener onActionListener) {
        mOnActionListener = onActionListener;
    }

    public interface OnTaskActionListener {
        void onCheckChanged(Task task, String tag, boolean isChecked);
    }
}
