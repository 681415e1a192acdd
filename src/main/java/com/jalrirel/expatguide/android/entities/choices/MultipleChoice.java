/*
 * Holds an option's text and its initial checked state for a list row in which several options may
 * be checked.
 */
package com.jalrirel.expatguide.android.entities.choices;

public class MultipleChoice {

    private String mText;

    private boolean mIsSelected;

    public MultipleChoice(String text, boolean isSelected) {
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
