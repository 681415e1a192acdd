/*
 * Shows one selectable option as a checkbox with a label in a white list row. bind casts the data
 * item to MultipleChoice, copies its text and selected flag into the views that AndroidAnnotations
 * injects from the row layout, and installs a click handler. That handler reports the checkbox's
 * new state to the listener set through setOnActionListener. The listener receives null instead of
 * the choice and identifies the row only by the view's tag.
 */
package com.jalrirel.expatguide.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrirel.expatguide.android.R;
import com.jalrirel.expatguide.android.entities.choices.MultipleChoice;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.rowview_multiplechoice)
public class MultipleChoiceRowView extends FrameLayout {

    @ViewById(R.id.checkbox_choice)
    CheckBox checkBoxChoice;

    @ViewById(R.id.text_choice)
    TextView textChoice;

    private OnMultipleChoiceActionListener mOnActionListener;

    public MultipleChoiceRowView(Context context) {
        super(context);

        init();
    }

    public MultipleChoiceRowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * The layout's views must already be injected, because this writes straight into textChoice
     * and checkBoxChoice; any argument that is not a MultipleChoice throws ClassCastException.
     */
    public void bind(Object object) {
        final MultipleChoice multipleChoice = (MultipleChoice) object;

        textChoice.setText(multipleChoice.getText());
        checkBoxChoice.setChecked(multipleChoice.isSelected());

        // The handler is attached after setChecked, so the state set during binding is never
        // reported; only user clicks reach the listener.
        checkBoxChoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is set, the row must carry a tag before the first click, since
                // getTag().toString() throws on a null tag.
                if (mOnActionListener != null)
                    mOnActionListener.onCheckChanged(null, getTag().toString(),
                            checkBoxChoice.isChecked());
            }
        });
    }

    public void setOnActionListener(OnMultipleChoiceActionListener onActionListener) {
        mOnActionListener = onActionListener;
    }

    public interface OnMultipleChoiceActionListener {
        void onCheckChanged(MultipleChoice multipleChoice, String tag, boolean isChecked);
    }
}
