/*
 * A white list row for one Choice, showing its name, its chosen values and its icon.
 * AndroidAnnotations inflates rowview_choice and injects the three views. bind copies the Choice's
 * state into them each time the row is shown.
 */
package com.jalrirel.expatguide.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrirel.expatguide.android.DataManager;
import com.jalrirel.expatguide.android.R;
import com.jalrirel.expatguide.android.entities.Choice;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.rowview_choice)
public class ChoiceRowView extends RelativeLayout {
    @ViewById(R.id.text_choiceName)
    TextView textChoiceName;
    @ViewById(R.id.text_chosen)
    TextView textChosen;
    @ViewById(R.id.image_choiceIcon)
    ImageView imageChoiceIcon;
    @Bean
    DataManager dataManager;

    public ChoiceRowView(Context context) {
        super(context);
        init();
    }

    public ChoiceRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * The argument must be a Choice. Every field is set on each call, so a reused row keeps
     * nothing from its previous Choice.
     */
    public void bind(final Object object) {
        Choice choice = (Choice) object;

        textChoiceName.setText(choice.getName());

        // Chosen values are joined one per line: ["A", "B", "C"] becomes "A\nB\nC". An empty list
        // clears the text instead of leaving the old value. getChosenDatasetValues must not return
        // null here.
        if (!choice.getChosenDatasetValues().isEmpty()) {
            String valuesText = choice.getChosenDatasetValues().get(0);
            for (int i = 1; i < choice.getChosenDatasetValues().size(); i++) {
                valuesText += "\n" + choice.getChosenDatasetValues().get(i);
            }
            textChosen.setText(valuesText);
        } else {
            textChosen.setText("");
        }

        // getIconId supplies a drawable resource id.
        imageChoiceIcon.setImageResource(choice.getIconId());
    }

}
