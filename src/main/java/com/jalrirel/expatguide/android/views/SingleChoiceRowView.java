/*
 * Shows one option of a single-choice list as text in a white row, marking the selected option by
 * text colour rather than with a checkbox.
 */
package com.jalrirel.expatguide.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrirel.expatguide.android.R;
import com.jalrirel.expatguide.android.entities.choices.SingleChoice;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.rowview_singlechoice)
public class SingleChoiceRowView extends RelativeLayout {

    @ViewById(R.id.text_choice)
    TextView textChoice;

    public SingleChoiceRowView(Context context) {
        super(context);

        init();
    }

    public SingleChoiceRowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * The argument must be a SingleChoice, or the cast throws; textChoice must already be injected
     * from the layout.
     */
    public void bind(Object object) {
        SingleChoice singleChoice = (SingleChoice) object;

        textChoice.setText(singleChoice.getText());

        // Both branches set a colour, so a recycled row that last showed a selected choice gets
        // its black text back.
        if (singleChoice.isSelected())
            textChoice.setTextColor(getResources().getColor(R.color.blue));
        else
            textChoice.setTextColor(getResources().getColor(R.color.black));
    }
}
