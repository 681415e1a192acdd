package com.jalrirel.expatguide.android.entities;

/**
 * A phase's help title and text, shown as the first row of the phase screen.
 */
public class PhaseText {

    private String mTitle;
    private String mText;

    public PhaseText(String title, String text) {
        mTitle = title;
        mText = text;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }
}
