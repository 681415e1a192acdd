/*
 * A task category that Jackson fills from the "key" and "name" JSON properties, skipping any
 * unknown properties; the two-argument constructor builds one directly in code.
 */
package com.jalrirel.expatguide.android.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A task category. Jackson uses the no-argument constructor.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Category {

    @JsonProperty("key")
    private String mKey;

    @JsonProperty("name")
    private String mName;

    public Category() {
    }

    public Category(String key, String name) {
        mKey = key;
        mName = name;
    }

    public String getKey() {
        return mKey;
    }

    public String getName() {
        return mName;
    }
}
