/*
 * Carries one hidden flag read from the JSON key hidden; the no-arg constructor leaves it false,
 * and Data creates one with false when none was loaded.
 */
package com.jalrirel.expatguide.android.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Welcome {

    @JsonProperty("hidden") private boolean mHidden;

    public Welcome(){}

    public Welcome(boolean hidden) {
        mHidden = hidden;
    }

    public void setHidden(boolean hidden)
    {
        mHidden = hidden;
    }

    public boolean isHidden() {
        return mHidden;
    }

}
