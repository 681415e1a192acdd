/*
 * Maps a JSON object with a key and a list of string values; Data finds one by key, and Task
 * conditions receive the full list.
 */
package com.jalrirel.expatguide.android.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Dataset {

    @JsonProperty("key")
    String mKey;

    @JsonProperty("values")
    List<String> mValues;

    public String getKey()
    {
        return this.mKey;
    }

    public List<String> getValues()
    {
        return this.mValues;
    }
}
