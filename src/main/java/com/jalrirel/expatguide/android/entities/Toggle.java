package com.jalrirel.expatguide.android.entities;

/**
 * Holds a name set once at construction, with no setter.
 */
public class Toggle {

    private String mName;

    public Toggle(String mName) {
        this.mName = mName;
    }

    public String getName() {
        return mName;
    }
}
