package com.jalrirel.expatguide.android.entities;

/**
 * Holds one hidden flag, fixed at construction with no setter.
 */
public class Help {

    private boolean mIsHidden;

    public Help(boolean hidden) {
        mIsHidden = hidden;
    }

    public boolean isHidden() {
        return mIsHidden;
    }
}
