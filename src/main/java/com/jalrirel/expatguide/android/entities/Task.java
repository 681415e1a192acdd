/*
 * Models one to-do item, either read from JSON or created by the user as a custom task. Its
 * visibility comes from evaluating its Condition against the current choices and datasets. Its
 * date is derived from the arrival date unless the task is custom, and that date drives the today,
 * this-week and reminder-text checks. Tasks also pass between Android components as Parcelables.
 * The parcel holds only name, description, phase key, category key, condition and links, so id,
 * date, reminder, finished, custom and inactive state come back at their defaults.
 */
package com.jalrirel.expatguide.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrirel.expatguide.android.utils.CalendarHelper;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Task implements Parcelable {

    /**
     * Not read from JSON; Data sets it when inactive tasks are shown, and Phase reads it when
     * counting progress.
     */
    private boolean mInactive;

    public void setInactive(boolean inactive) {
        this.mInactive = inactive;
    }

    public boolean isInactive() {
        return this.mInactive;
    }

    public boolean isCustom() {
        return isCustom;
    }

    /**
     * No-arg constructor, also the base for the Parcel constructor; a JSON is_custom value is
     * applied after it runs.
     */
    public Task()
    {
        this.isCustom = false;
    }

    /**
     * Custom tasks keep the given date through calculateDate and get a Condition of type
     * TYPE_TRUE_CONDITION; the id stays null and the reminder offset stays 0.
     */
    public Task(String taskTitle, String taskDescription, Calendar reminderDate, String categoryKey, String phaseKey)
    {
        this.isCustom = true;
        this.mName = taskTitle;
        this.mDescription = taskDescription;
        this.mDate = reminderDate;
        this.mCategoryKey = categoryKey;
        this.mPhaseKey = phaseKey;
        this.mCondition = new Condition(Condition.TYPE_TRUE_CONDITION);
    }

    public String getId()
    {
        return this.mId;
    }

    public void setTitle(String taskTitle)
    {
        mName = taskTitle;
    }

    public void setDescription(String taskDescription)
    {
        mDescription = taskDescription;
    }

    public void setReminderDate(Calendar reminderDate)
    {
        mDate = reminderDate;
    }

    public void setCategoryKey(String newKey)
    {
        mCategoryKey = newKey;
    }

    public String getPhaseKey()
    {
        return mPhaseKey;
    }

    public String getCategoryKey()
    {
        return mCategoryKey;
    }

    @JsonProperty("id") private String mId;
    @JsonProperty("title") private String mName;
    @JsonProperty("description") private String mDescription;
    @JsonProperty("phase_key") private String mPhaseKey;
    @JsonProperty("category_key") private String mCategoryKey;
    @JsonProperty("is_custom") private boolean isCustom;
    @JsonProperty("condition") private Condition mCondition;
    @JsonProperty("links") private List<Link> mLinks;
    @JsonProperty("reminder") private int mReminder;
    @JsonProperty("date") private Calendar mDate;
    @JsonProperty("finished") private boolean mFinished;

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public boolean isFinished() {
        return mFinished;
    }

    public void setFinished(boolean finished) {
        mFinished = finished;
    }

    /**
     * Custom tasks keep their own date. For other tasks the date is arrival plus mReminder days,
     * so day 100 of the year with reminder 5 gives day 105, and the year rolls over when needed.
     * Without an arrival date they have none.
     */
    public void calculateDate(Calendar arrivalDate) {
        if(!isCustom && arrivalDate == null) {
            mDate = null;
        } else if(!isCustom) {
            // Cloning keeps the add from moving the arrival Calendar, which every other task also
            // receives.
            mDate = (Calendar) arrivalDate.clone();
            mDate.add(Calendar.DAY_OF_YEAR, mReminder);
        }
    }

    public List<Link> getLinks() {
        return mLinks;
    }

    public boolean isToday(Calendar today){
        return mDate != null && CalendarHelper.getDaysBetween(today, this.mDate) == 0;
    }

    public boolean isThisWeek(Calendar today){
        return mDate != null && CalendarHelper.isWithinWeek(today, this.mDate);
    }

    /**
     * getDaysBetween is evaluated up to three times. A result of 0 or more is turned into text by
     * CalendarHelper. A result from -7 to -1 gives "due", and -8 or less, or no date, gives an
     * empty string.
     */
    public String getReminderString(Calendar today){
        if(mDate != null && (CalendarHelper.getDaysBetween(today, this.mDate) >= 0)){
            return CalendarHelper.getDateString(CalendarHelper.getDaysBetween(today, this.mDate));
        }

        if(mDate != null && (CalendarHelper.getDaysBetween(today, this.mDate) > -8)){
            return "due";
        }

        return "";
    }

    /**
     * Returns a new list in input order; every task must have a non-null phase key, since equals
     * is called on it.
     */
    public static List<Task> getTasks(String phaseKey, List<Task> tasks){
        List<Task> tasksToReturn = new ArrayList<>();
        for(Task task: tasks){
            if(task.getPhaseKey().equals(phaseKey)){
                tasksToReturn.add(task);
            }
        }
        return tasksToReturn;
    }

    /**
     * Same filter by category key, with the same non-null requirement.
     */
    public static List<Task> getTasksByCategory(String categoryKey, List<Task> tasks){
        List<Task> tasksToReturn = new ArrayList<>();
        for(Task task: tasks){
            if(task.getCategoryKey().equals(categoryKey)){
                tasksToReturn.add(task);
            }
        }
        return tasksToReturn;
    }

    /**
     * mCondition must have been set by JSON, the custom constructor or a parcel, because it is
     * dereferenced here.
     */
    public boolean isVisible(List<Choice> choices, List<Dataset> datasets) {
        return mCondition.evaluate(choices, datasets);
    }

    public Calendar getReminderDate()
    {
        return mDate;
    }

    // Parcelling part
    public Task(Parcel in){
        this();
        readFromParcel(in);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change must be made in
     * both.
     */
    private void readFromParcel(Parcel in){
        mName = in.readString();
        mDescription = in.readString();
        mPhaseKey = in.readString();
        mCategoryKey = in.readString();
        mCondition = in.readParcelable(Condition.class.getClassLoader());
        // readTypedList fills an existing list
        mLinks = new ArrayList<>();
        in.readTypedList(mLinks, Link.CREATOR);
    }

    public int describeContents(){
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags){
        dest.writeString(mName);
        dest.writeString(mDescription);
        dest.writeString(mPhaseKey);
        dest.writeString(mCategoryKey);
        // The condition is written with PARCELABLE_WRITE_RETURN_VALUE whatever flags were passed
        // in.
        dest.writeParcelable(mCondition, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeTypedList(mLinks);
    }

    /**
     * Raw Creator type, hence the unchecked suppression; Android uses it to rebuild a Task through
     * the Parcel constructor.
     */
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator CREATOR = new Creator() {

        public Task createFromParcel(Parcel p) {
            return new Task(p);
        }

        public Task[] newArray(int size) {
            return new Task[size];
        }
    };
}
