/*
 * A choice category with just a key and a name, read from JSON by Jackson and passed between
 * components as a Parcelable. The parcel holds the key then the name, and Choice nests it inside
 * its own parcel.
 */
package com.jalrirel.expatguide.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChoiceCategory implements Parcelable {

    @JsonProperty("key")
    private String mKey;

    @JsonProperty("name")
    private String mName;

    public ChoiceCategory() {
    }

    public String getKey() {
        return mKey;
    }

    public String getName() {
        return mName;
    }

    public ChoiceCategory(Parcel source) {
        this();

        readFromParcel(source);
    }

    /**
     * Key then name, the same order writeToParcel uses.
     */
    private void readFromParcel(Parcel source) {
        mKey = source.readString();
        mName = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mKey);
        dest.writeString(mName);
    }

    /**
     * Rebuilds a category from a parcel; Choice's readParcelable relies on it.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public ChoiceCategory createFromParcel(Parcel source) {
            return new ChoiceCategory(source);
        }

        @Override
        public ChoiceCategory[] newArray(int size) {
            return new ChoiceCategory[size];
        }
    };

}
