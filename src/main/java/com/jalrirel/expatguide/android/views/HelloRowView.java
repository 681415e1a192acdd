/*
 * A greeting row at the top of a list, built from the user's stored name and arrival date rather
 * than from the bound object. bind reads the name choice for the headline and the arrival choice
 * for the body, then counts days to arrival. If neither gives usable data, the row collapses. The
 * data comes from the injected DataManager, so bind relies on that bean being present.
 */
package com.jalrirel.expatguide.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrirel.expatguide.android.DataManager;
import com.jalrirel.expatguide.android.R;
import com.jalrirel.expatguide.android.entities.Choice;
import com.jalrirel.expatguide.android.entities.Data;
import com.jalrirel.expatguide.android.utils.CalendarHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.rowview_hello)
public class HelloRowView extends LinearLayout {
    @ViewById(R.id.text_helloHeadline)
    TextView textHelloHeadline;
    @ViewById(R.id.text_helloBody)
    TextView textHelloBody;
    @ViewById(R.id.layout_divider)
    View divider;
    @Bean
    DataManager dataManager;

    public HelloRowView(Context context) {
        super(context);
        init();
    }

    public HelloRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * The parameter is ignored. Each call re-reads DataManager, so rebinding reflects the latest
     * name and date.
     */
    public void bind(final Object object) {
        // Set only when a name or a parsable arrival date was found. It decides at the end whether
        // the row is shown.
        boolean hasAnyData = false;
        Data data = dataManager.getData();

        Choice choiceName = data.getChoice(Choice.KEY_NAME);
        List<String> namesList = choiceName.getChosenDatasetValues();
        // A name counts only if the list exists, has an entry and the first entry is non-empty.
        // Otherwise the headline falls back to the no-name text.
        if (namesList != null && !namesList.isEmpty() && namesList.get(0).length() > 0) {
            String name = namesList.get(0);
            textHelloHeadline.setText(getContext().getString(R.string.hello_headline, name));
            hasAnyData = true;
        } else {
            textHelloHeadline.setText(getContext().getString(R.string.hello_headline_noname));
        }

        List<String> arrivalList = dataManager.getData().getChoice(Choice.KEY_ARRIVAL_DATE).getChosenDatasetValues();
        if (arrivalList != null && !arrivalList.isEmpty() && arrivalList.get(0).length() > 0) {
            Calendar arrivalDate = Calendar.getInstance();
            // The stored date must be in day/month/year order with slashes. Text in any other
            // shape raises ParseException and takes the no-time branch.
            DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Date date = format.parse(arrivalList.get(0));
                arrivalDate.setTime(date);
                // getDaysBetween sets both calendars to midnight, so the count is in whole
                // calendar days from today to arrival. Arrival tomorrow gives 1, and the body is
                // filled with 1. Arrival today or earlier gives 0 or less and shows the arrived
                // text.
                int days = CalendarHelper.getDaysBetween(Calendar.getInstance(), arrivalDate);
                if (days <= 0) {
                    textHelloBody.setText(getContext().getString(R.string.hello_body_arrived));
                    hasAnyData = true;
                } else {
                    textHelloBody.setText(getContext().getString(R.string.hello_body, days));
                    hasAnyData = true;
                }
            } catch (ParseException e) {
                // An unparsable date shows the no-time text but does not set hasAnyData. The row
                // still hides when no name was found.
                textHelloBody.setText(getContext().getString(R.string.hello_body_notime));
            }
        } else {
            textHelloBody.setText(getContext().getString(R.string.hello_body_notime));
        }

        // With no name and no usable date, the headline, body and divider are all hidden. The else
        // branch restores all three, so a row hidden on an earlier bind reappears once data
        // exists.
        if (!hasAnyData) {
            textHelloBody.setVisibility(GONE);
            textHelloHeadline.setVisibility(GONE);
            divider.setVisibility(GONE);
        } else {
            textHelloBody.setVisibility(VISIBLE);
            textHelloHeadline.setVisibility(VISIBLE);
            divider.setVisibility(VISIBLE);
        }
    }

}
