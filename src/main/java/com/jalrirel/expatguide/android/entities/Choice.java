/*
 * Models one profile question: JSON fields read by Jackson, plus the dataset values the user has
 * chosen for it. addDatasetChoice keeps one value or many depending on the multi-select flag, and
 * the icon is worked out lazily from the key through ChoiceIcon. The type also travels between
 * Android components as a Parcelable, with the category nested as its own Parcelable, and read and
 * write must keep the same field order.
 */
package com.jalrirel.expatguide.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrirel.expatguide.android.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Choice implements Parcelable {

    /**
     * ChoiceIcon compares these keys with mKey to pick the icon.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_NATIONALITY = "nationality";
    public static final String KEY_WHO = "who";
    public static final String KEY_LOCATION = "location";
    public static final String KEY_ARRIVAL_DATE = "arrival_date";

    @JsonProperty("key")
    String mKey;

    @JsonProperty("name")
    String mName;

    @JsonProperty("category_key")
    String mCategoryKey;

    @JsonProperty("category")
    ChoiceCategory mChoiceCategory;

    @JsonProperty("dataset_type")
    String mDatasetType;

    @JsonProperty("dataset_key")
    String mDatasetKey;

    @JsonProperty("allow_multi_select")
    boolean mAllowMultiSelect;

    @JsonProperty("help_text")
    String mHelpText;

    /**
     * Null when the JSON lacks it; getChosenDatasetValues creates an empty list on demand, so
     * callers always get a mutable list owned by this object.
     */
    @JsonProperty("chosen_dataset_values")
    private List<String> mChosenDatasetValues;

    /**
     * Kept out of JSON and out of the parcel; getIconId rebuilds it after either.
     */
    @JsonIgnore
    private ChoiceIcon mChoiceIcon;

    public boolean isAllowMultiSelect() {
        return mAllowMultiSelect;
    }

    public void setDatasetChoices(List<String> datasetChoices) {
        // Replaces the list wholesale; the single-select rule is not applied here.
        mChosenDatasetValues = datasetChoices;
    }

    /**
     * Single select clears first, so ["a"] plus "b" gives ["b"]; multi select gives ["a", "b"].
     * Duplicates are not checked.
     */
    public void addDatasetChoice(String datasetChoice) {
        if (mChosenDatasetValues == null) {
            mChosenDatasetValues = new ArrayList<>();
        }
        if (!mAllowMultiSelect) {
            mChosenDatasetValues.clear();
        }
        mChosenDatasetValues.add(datasetChoice);
    }

    public List<String> getChosenDatasetValues() {
        if (mChosenDatasetValues == null) {
            mChosenDatasetValues = new ArrayList<>();
        }
        return mChosenDatasetValues;
    }

    public String getKey() {
        return mKey;
    }

    public String getDatasetKey() {
        return mDatasetKey;
    }

    public String getName() {
        return mName;
    }

    public String getHelpText() {
        return mHelpText;
    }

    public ChoiceCategory getCategory() {
        return mChoiceCategory;
    }

    public int getIconId() {
        // Built from the key on first call and cached for later calls.
        if(mChoiceIcon == null) {
            mChoiceIcon = new ChoiceIcon(mKey);
        }
        return mChoiceIcon.getIconId();
    }

    public Choice() {
    }

    public Choice(Parcel source) {
        this();

        readFromParcel(source);
    }

    /**
     * Must read in exactly the order writeToParcel writes; the booleans go through ParcelHelper on
     * both sides.
     */
    private void readFromParcel(Parcel source) {
        mKey = source.readString();
        mName = source.readString();
        mCategoryKey = source.readString();
        mDatasetType = source.readString();
        mDatasetKey = source.readString();
        mAllowMultiSelect = ParcelHelper.readBoolean(source);
        mHelpText = source.readString();
        // ChoiceCategory's class loader is passed so its CREATOR can be found.
        mChoiceCategory = source.readParcelable(ChoiceCategory.class.getClassLoader());
        // The getter copes with a null list, so a null read back here is harmless.
        mChosenDatasetValues = source.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same field order as readFromParcel. The category is written as a nested parcelable, then the
     * chosen values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mKey);
        dest.writeString(mName);
        dest.writeString(mCategoryKey);
        dest.writeString(mDatasetType);
        dest.writeString(mDatasetKey);
        ParcelHelper.writeBoolean(dest, mAllowMultiSelect);
        dest.writeString(mHelpText);
        dest.writeParcelable(mChoiceCategory, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeStringList(mChosenDatasetValues);
    }

    /**
     * Android uses this CREATOR to rebuild a Choice and to make typed arrays of it.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Choice createFromParcel(Parcel source) {
            return new Choice(source);
        }

        @Override
        public Choice[] newArray(int size) {
            return new Choice[size];
        }
    };

}
