/*
 * A web link of a task, read from JSON by Jackson through the no-argument constructor or rebuilt
 * from a Parcel. writeToParcel and the Parcel constructor move the same three strings in the same
 * order.
 */
package com.jalrirel.expatguide.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A web link of a task, parcelled with it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Link implements Parcelable {

    @JsonProperty("name")
    private String mName;

    @JsonProperty("subtitle")
    private String mSubtitle;

    @JsonProperty("link")
    private String mLink;

    public Link() {
    }

    /**
     * Reads the strings in the order writeToParcel writes them: name, subtitle, link. Changing one
     * order without the other swaps field values.
     */
    public Link(Parcel source) {
        mName = source.readString();
        mSubtitle = source.readString();
        mLink = source.readString();
    }

    public String getName() {
        return mName;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getLink() {
        return mLink;
    }

    @Override
    public int describeContents() {
        // Zero: a Link parcels only strings and holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mSubtitle);
        dest.writeString(mLink);
    }

    /**
     * Android looks up this static CREATOR to rebuild Links and Link arrays from a Parcel.
     */
    public static final Creator<Link> CREATOR = new Creator<Link>() {
        @Override
        public Link createFromParcel(Parcel source) {
            return new Link(source);
        }

        @Override
        public Link[] newArray(int size) {
            return new Link[size];
        }
    };

}
