/*
 * Maps a choice key to a drawable resource id for the choice's icon. The key constructor picks one
 * of the five drawables from the Choice key constants, while the no-arg constructor lets Jackson
 * fill the id from the "icon" property.
 */
package com.jalrirel.expatguide.android.entities;

import com.jalrirel.expatguide.android.R;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChoiceIcon {

    private static final int ICON_NAME = R.drawable.icon_choice_name;
    private static final int ICON_NATIONALITY = R.drawable.icon_choice_nationality;
    private static final int ICON_WHO = R.drawable.icon_choice_who;
    private static final int ICON_LOCATION = R.drawable.icon_choice_location;
    private static final int ICON_ARRIVAL_DATE = R.drawable.icon_choice_arrival_date;

    @JsonProperty("icon")
    private int mIcon;

    public ChoiceIcon() {
    }

    /**
     * A key matching none of the five cases leaves mIcon at its default of 0.
     */
    public ChoiceIcon(String key) {
        switch (key) {
            case Choice.KEY_NAME:
                mIcon = ICON_NAME;
                break;
            case Choice.KEY_NATIONALITY:
                mIcon = ICON_NATIONALITY;
                break;
            case Choice.KEY_WHO:
                mIcon = ICON_WHO;
                break;
            case Choice.KEY_LOCATION:
                mIcon = ICON_LOCATION;
                break;
            case Choice.KEY_ARRIVAL_DATE:
                mIcon = ICON_ARRIVAL_DATE;
                break;
        }
    }

    public int getIconId() {
        return mIcon;
    }

}
