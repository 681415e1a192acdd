/*
 * Date-picker dialog for a reminder. It opens on the date from the currentDate argument, or on
 * today if that is absent or unparsable. On Honeycomb and later the choice is limited to one year
 * back through ten years ahead. Confirm passes the chosen date as "d/M/yyyy" text to the listener,
 * remove passes null, and both close the dialog. Without a listener set through setChoiceListener,
 * the choice is dropped.
 */
package com.jalrirel.expatguide.android.fragments;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.widget.DatePicker;

import com.jalrirel.expatguide.android.DataManager;
import com.jalrirel.expatguide.android.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_reminder)
public class ReminderFragment extends DialogFragment
{
    // Bean injection
    @Bean
    DataManager dataManager;

    // Class variables
    private ChoiceListener mChoiceListener;
    /**
     * Read with the pattern "dd/MM/yyyy"; null or empty keeps today.
     */
    @FragmentArg("currentDate")
    String currentDate;

    // Layout injection
    @ViewById
    DatePicker datePicker;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The title feature is requested before the dialog content is set.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // hide the default title bar
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @AfterViews
    void afterViews()
    {
        Calendar calendar = Calendar.getInstance();

        if (currentDate != null && !currentDate.equals(""))
        {
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");

            try
            {
                calendar.setTime(df.parse(currentDate));
            }
            catch (ParseException e)
            {
                // Keep today's date if the stored date can't be parsed
            }
        }

        // Calendar months are zero-based, as DatePicker expects, so no offset is needed here;
        // confirm adds one when formatting.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            Calendar min = Calendar.getInstance();
            min.add(Calendar.YEAR, -1); // One year ago

            datePicker.setMinDate(min.getTimeInMillis());

            Calendar max = Calendar.getInstance();
            max.add(Calendar.YEAR, 10); // Ten years ahead

            datePicker.setMaxDate(max.getTimeInMillis());
        }

        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Click
    void confirm()
    {
        int day = datePicker.getDayOfMonth();
        // For example, day 5 with month index 2 gives "5/3/" followed by the year. The numbers are
        // not zero-padded, yet afterViews can still read them back with its pattern.
        int month = datePicker.getMonth() + 1;
        int year = datePicker.getYear();

        if (mChoiceListener != null)
        {
            mChoiceListener.choiceMade(day + "/" + month + "/" + year);
        }

        dismiss();
    }

    @Click
    void remove()
    {
        if (mChoiceListener != null)
        {
            // Null tells the listener that the reminder was removed.
            mChoiceListener.choiceMade(null);
        }

        dismiss();
    }

    /**
     * Reminder ChoiceListener interface
     */

    public interface ChoiceListener
    {
        void choiceMade(String date);
    }

    public void setChoiceListener(ChoiceListener choiceListener)
    {
        mChoiceListener = choiceListener;
    }
}
