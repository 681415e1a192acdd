/*
 * A condition tree read from JSON and evaluated against the user's choices and the known datasets.
 * The type string picks the check: always true, a match on a dataset value, a check that a choice
 * has values, or an AND group that recurses into nested conditions. Unknown types evaluate to
 * false. The tree parcels itself recursively, with nested conditions written and read through the
 * same CREATOR.
 */
package com.jalrirel.expatguide.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Condition implements Parcelable {

    /**
     * Values of the JSON "type" property; evaluate switches on them.
     */
    public static final String TYPE_TRUE_CONDITION = "TodoTrueCondition";
    public static final String TYPE_DATASET_CONDITION = "TodoDatasetCondition";
    public static final String TYPE_AND_CONDITION = "TodoConditionAndGroup";
    public static final String TYPE_EXISTS_CONDITION = "TodoConditionExists";

    @JsonProperty("type")
    String mType;

    @JsonProperty("dataset_key")
    String mDatasetKey;

    @JsonProperty("choice_key")
    String mChoiceKey;

    @JsonProperty("value")
    String mValue;

    /**
     * Used only by AND groups; each entry is evaluated with the same choices and datasets.
     */
    @JsonProperty("todo_conditions")
    List<Condition> mConditions;

    public Condition() {
    }

    public Condition(String type) {
        mType = type;
    }

    /**
     * Dispatches on the type; any type string not listed yields false.
     */
    public boolean evaluate(List<Choice> choices, List<Dataset> datasets) {
        boolean result;
        switch (mType) {
            case TYPE_TRUE_CONDITION:
                result = true;
                break;
            case TYPE_DATASET_CONDITION:
                result = evaluateDatasetCondition(choices, datasets);
                break;
            case TYPE_AND_CONDITION:
                result = evaluateAndCondition(choices, datasets);
                break;
            case TYPE_EXISTS_CONDITION:
                result = evaluateExistsCondition(choices);
                break;
            default:
                result = false;
        }
        return result;
    }

    public boolean evaluateExistsCondition(List<Choice> choices) {
        for (Choice choice : choices) {
            // True once any choice with this key has at least one chosen value. A choice "who"
            // with [] is false; with ["spouse"] it is true.
            if (choice.getKey().equals(mChoiceKey) && !choice.getChosenDatasetValues().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public boolean evaluateDatasetCondition(List<Choice> choices, List<Dataset> datasets) {
        // With a fixed value the condition needs a choice on this dataset key that has chosen
        // exactly that value.
        if (mValue != null) {
            for (Choice choice : choices) {
                // For dataset key "countries" and value "NL", a choice on "countries" with chosen
                // ["NL", "BE"] gives true.
                if (choice.getDatasetKey() != null && choice.getDatasetKey().equals(mDatasetKey) && choice.getChosenDatasetValues().contains(mValue)) {
                    return true;
                }
            }
        } else {
            // Without a fixed value, any chosen value belonging to the dataset satisfies the condition
            Dataset dataset = null;
            // Takes the first dataset with a matching key; with none, the result is false.
            for (Dataset datasetSearch : datasets) {
                if (datasetSearch.getKey().equals(mDatasetKey)) {
                    dataset = datasetSearch;
                    break;
                }
            }
            if (dataset != null) {
                for (Choice choice : choices) {
                    // Chosen values of every choice are checked, whatever dataset key the choice
                    // has.
                    for (String choiceValue : choice.getChosenDatasetValues()) {
                        if (dataset.getValues().contains(choiceValue)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public boolean evaluateAndCondition(List<Choice> choices, List<Dataset> datasets) {
        // Stops at the first false; an empty group gives true, and nested groups recurse through
        // evaluate.
        for (Condition condition : mConditions) {
            if (!condition.evaluate(choices, datasets)) {
                return false;
            }
        }
        return true;
    }

    public Condition(Parcel source) {
        this();

        readFromParcel(source);
    }

    /**
     * Read order matches writeToParcel; the nested list is rebuilt by this class's own CREATOR,
     * which recurses for deeper levels.
     */
    private void readFromParcel(Parcel source) {
        mType = source.readString();
        mDatasetKey = source.readString();
        mChoiceKey = source.readString();
        mValue = source.readString();
        mConditions = source.createTypedArrayList(CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeString(mDatasetKey);
        dest.writeString(mChoiceKey);
        dest.writeString(mValue);
        // Each nested condition is written through its own writeToParcel, keeping the tree's
        // shape.
        dest.writeTypedList(mConditions);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Condition createFromParcel(Parcel source) {
            return new Condition(source);
        }

        @Override
        public Condition[] newArray(int size) {
            return new Condition[size];
        }
    };

}
