/*
 * Holds a name set once at construction and returns it.
 */
package com.jalrirel.expatguide.android.entities;

public class Toggle {

    private String mName;

    public Toggle(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
