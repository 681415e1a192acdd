package com.jalrirel.expatguide.android.entities;

/**
 * Holds one hidden flag, kept as the user switches it so that a redrawn row shows it.
 */
public class Help {

    private boolean mIsHidden;

    public Help(boolean hidden) {
        mIsHidden = hidden;
    }

    public boolean isHidden() {
        return mIsHidden;
    }

    public void setHidden(boolean hidden) {
        mIsHidden = hidden;
    }
}
