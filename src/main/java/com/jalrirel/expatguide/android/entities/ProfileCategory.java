/*
 * Holds a name set once at construction and returns it.
 */
package com.jalrirel.expatguide.android.entities;

public class ProfileCategory {

    private String mName;

    public ProfileCategory(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
