/*
 * Dialog that edits one Choice passed as a fragment argument, in one of three modes picked from
 * the choice: a list of dataset values when it has a dataset key, a text box for the name key, or
 * a date picker for the arrival-date key. Every way of finishing writes the result into the choice
 * with setDatasetChoices, reports it to the optional ChoiceListener, and dismisses. In
 * single-select lists a row tap finishes; in multi-select lists checked values gather in
 * mMultipleChosen until the confirm button is pressed.
 */
package com.jalrirel.expatguide.android.fragments;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrirel.expatguide.android.DataManager;
import com.jalrirel.expatguide.android.R;
import com.jalrirel.expatguide.android.adapter.CustomAdapter;
import com.jalrirel.expatguide.android.entities.Choice;
import com.jalrirel.expatguide.android.entities.Dataset;
import com.jalrirel.expatguide.android.entities.choices.MultipleChoice;
import com.jalrirel.expatguide.android.entities.choices.SingleChoice;
import com.jalrirel.expatguide.android.views.MultipleChoiceRowView;
import com.jalrirel.expatguide.android.widgets.EditTextBackEvent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_choice)
public class ChoiceFragment extends DialogFragment {

    @ViewById(R.id.edit_choice)
    EditTextBackEvent editChoice;

    @ViewById(R.id.text_choiceName)
    TextView textChoiceName;

    @ViewById(R.id.text_choiceHelpText)
    TextView textChoiceHelpText;

    @ViewById(R.id.list_choices)
    ListView listChoices;

    @ViewById(R.id.separator_choice)
    View separator;

    @ViewById(R.id.layout_datePicker)
    View layoutDatePicker;

    @ViewById(R.id.layout_textBox)
    View layoutTextBox;

    @ViewById(R.id.button_confirmChoice)
    Button buttonConfirm;

    @ViewById(R.id.button_removeChoice)
    Button buttonRemove;

    @ViewById(R.id.datePicker)
    DatePicker datePicker;

    @Bean
    DataManager dataManager;

    @Bean
    CustomAdapter customAdapter;

    /**
     * Listener to detect a choice is made.
     */
    private ChoiceListener mChoiceListener;

    @FragmentArg("choice")
    Choice choice;

    /**
     * Working copy of checked values in multi-select mode; created in showList and left null in
     * every other mode.
     */
    List<String> mMultipleChosen;

    /**
     * Row scrolled to when the list opens; stays 0 when no value was chosen.
     */
    private int selectionIndex = 0;

    /**
     * Set by showList; false in the text and date modes, which show no list rows to tap.
     */
    private boolean mAllowMultiselect;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @AfterViews
    void afterViews() {

        textChoiceName.setText(choice.getName());
        textChoiceHelpText.setText(choice.getHelpText());

        // A choice matching none of the three modes gets only its name and help text.
        if (choice.getDatasetKey() != null) {

            final Dataset dataset = dataManager.getData().getDataset(choice.getDatasetKey());
            showList(dataset.getValues(), choice.getChosenDatasetValues(), choice.isAllowMultiSelect());

        } else if (choice.getKey().equals(Choice.KEY_NAME)) {

            showFreeText();

        } else if (choice.getKey().equals(Choice.KEY_ARRIVAL_DATE)) {

            showDatePicker();
        }
    }

    private void showList(final List<String> choices, final List<String> chosen, boolean allowMultiselect) {

        layoutTextBox.setVisibility(View.INVISIBLE);
        layoutDatePicker.setVisibility(View.GONE);

        mAllowMultiselect = allowMultiselect;

        if (allowMultiselect) {

            separator.setVisibility(View.GONE);
            buttonRemove.setVisibility(View.GONE);

            // The chosen values are copied, so checking boxes does not change the choice's own
            // list until confirm passes this copy on.
            mMultipleChosen = new ArrayList<String>();
            mMultipleChosen.addAll(chosen);

            for (String choice : choices) {
                customAdapter.add(new MultipleChoice(choice, chosen.contains(choice)));
            }

            customAdapter.setOnMultipleChoiceActionListener(new MultipleChoiceRowView.OnMultipleChoiceActionListener() {
                @Override
                public void onCheckChanged(MultipleChoice data, String extraTag, boolean isChecked) {

                    // The contains checks keep the copy free of duplicates and make repeated
                    // callbacks for the same state harmless.
                    if (isChecked && !mMultipleChosen.contains(data.getText())) {
                        mMultipleChosen.add(data.getText());
                    } else if (!isChecked && mMultipleChosen.contains(data.getText())) {
                        mMultipleChosen.remove(data.getText());
                    }
                }
            });

        } else {

            separator.setVisibility(View.GONE);
            // Single-select has no confirm button, since tapping a row finishes the dialog.
            buttonConfirm.setVisibility(View.GONE);

            for (int i = 0; i < choices.size(); i++) {
                final String choice = choices.get(i);
                boolean isChosen = chosen.contains(choice);
                customAdapter.add(new SingleChoice(choice, isChosen));

                // If several values are chosen, the last one's index wins; for chosen ["b"] in
                // ["a","b","c"] the index is 1.
                if (isChosen) {
                    selectionIndex = i;
                }
            }
        }

        listChoices.setAdapter(customAdapter);
        listChoices.setSelection(selectionIndex);
    }

    @Click(R.id.button_removeChoice)
    void remove() {
        choice.setDatasetChoices(new ArrayList<String>());
        // The listener receives null here while the choice is given an empty list.
        if (mChoiceListener != null) {
            mChoiceListener.choicesMade(choice, null);
        }
        dismiss();
    }

    @Click(R.id.button_confirmChoice)
    void confirm() {
        // Confirm is shown for dataset choices only in multi-select mode, so mMultipleChosen is
        // set here; the choice and the listener get the same list instance.
        if (choice.getDatasetKey() != null) {

            if (mChoiceListener != null) {
                choice.setDatasetChoices(mMultipleChosen);
                mChoiceListener.choicesMade(choice, mMultipleChosen);
            }

        } else {

            switch (choice.getKey()) {
                case Choice.KEY_NAME:
                    List<String> chosen = new ArrayList<>();
                    // The text is taken as typed, so an empty box gives a list with one empty
                    // string.
                    chosen.add(editChoice.getText().toString());
                    choice.setDatasetChoices(chosen);

                    if (mChoiceListener != null) {
                        mChoiceListener.choicesMade(choice, chosen);
                    }
                    break;

                case Choice.KEY_ARRIVAL_DATE:
                    int day = datePicker.getDayOfMonth();
                    // DatePicker months run from 0, so month index 2 is stored as 3; fields are
                    // not zero-padded, giving day/month/year such as 5/3 followed by the year.
                    int month = datePicker.getMonth() + 1;
                    int year = datePicker.getYear();

                    List<String> chosenDate = new ArrayList<>();
                    chosenDate.add(day + "/" + month + "/" + year);
                    choice.setDatasetChoices(chosenDate);

                    if (mChoiceListener != null) {
                        mChoiceListener.choicesMade(choice, chosenDate);
                    }
                    break;
            }
        }

        dismiss();
    }

    @ItemClick(R.id.list_choices)
    void itemClicked(Object o) {
        // In multi-select mode a row tap does nothing here; checks are tracked through the adapter
        // listener instead.
        if (!mAllowMultiselect) {
            List<String> chosen = new ArrayList<>();
            chosen.add(((SingleChoice) o).getText());
            choice.setDatasetChoices(chosen);

            if (mChoiceListener != null) {
                mChoiceListener.choicesMade(choice, chosen);
            }
            dismiss();
        }
    }

    private void showFreeText() {
        listChoices.setVisibility(View.INVISIBLE);
        layoutDatePicker.setVisibility(View.GONE);

        // The first stored value, if any, fills the box.
        if (!choice.getChosenDatasetValues().isEmpty()) {
            editChoice.setText(choice.getChosenDatasetValues().get(0));
        }

        // Whenever the box gains focus the dialog's window is told to keep the soft keyboard
        // shown.
        editChoice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        // The widget's back callback closes the whole dialog without saving the text.
        editChoice.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {

            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                dismiss();
            }
        });

        // Focus is requested after the focus listener is set so that it fires and the keyboard
        // opens.
        editChoice.requestFocus();
    }

    private void showDatePicker() {
        listChoices.setVisibility(View.INVISIBLE);
        layoutTextBox.setVisibility(View.INVISIBLE);

        Calendar current = Calendar.getInstance();

        // A stored date is read back with the dd/MM/yyyy pattern, which also parses the unpadded
        // values confirm writes; if parsing fails the picker starts on today.
        if(!choice.getChosenDatasetValues().isEmpty()) {
            DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            try {
                current.setTime(format.parse(choice.getChosenDatasetValues().get(0)));
            } catch (ParseException e) {
            }
        }

        // No date-change listener is passed, so moving the picker triggers no callback; the value
        // is read only on confirm.
        datePicker.init(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DATE), null);

        // setMinDate and setMaxDate exist from API 11 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The picker allows dates from one year before now to ten years after now.
            Calendar minimum = Calendar.getInstance();
            minimum.add(Calendar.YEAR, -1);
            datePicker.setMinDate(minimum.getTimeInMillis());
            Calendar maximum = Calendar.getInstance();
            maximum.add(Calendar.YEAR, 10);
            datePicker.setMaxDate(maximum.getTimeInMillis());
        }

        // The start date is applied again after the bounds are set, so the final range is in place
        // when it is shown.
        datePicker.updateDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DATE));
    }

    public void setChoiceListener(ChoiceListener choiceListener) {
        mChoiceListener = choiceListener;
    }

    public interface ChoiceListener {
        void choicesMade(Choice choice, List<String> chosen);
    }
}
