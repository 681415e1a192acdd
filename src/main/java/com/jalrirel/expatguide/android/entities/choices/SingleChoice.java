/*
 * Holds an option's text and whether it is the current pick, for a list row where only one option
 * is chosen.
 */
package com.jalrirel.expatguide.android.entities.choices;

public class SingleChoice {

    private String mText;

    private boolean mIsSelected;

    public SingleChoice(String text, boolean isSelected) {
        mText = text;
        mIsSelected = isSelected;
    }

    public String getText() {
        return mText;
    }

    public boolean isSelected() {
        return mIsSelected;
    }
}
