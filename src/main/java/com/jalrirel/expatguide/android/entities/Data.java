/*
 * Holds the guide's content as read from JSON: phases, categories, tasks, an arrival date, welcome
 * state, datasets, choices and an API version. calculateData works in a fixed order: it first sets
 * task visibility, then each phase's progress over the visible tasks, then task dates from the
 * arrival date. The visible list is cached in mVisibleTasks and reused until calculateVisibleTasks
 * runs again, so when choices or datasets change, that call must come before progress is
 * recalculated. Key lookups scan their list and return the first match or null.
 */
package com.jalrirel.expatguide.android.entities;

import android.content.Context;

import com.jalrirel.expatguide.android.AppSettings;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Data implements Cloneable {
    @JsonProperty("phases") private List<Phase> mPhases;
    @JsonProperty("categories") private List<Category> mCategories;
    @JsonProperty("todos") private List<Task> mTasks;
    @JsonProperty("arrival") private Calendar mArrivalDate;
    @JsonProperty("welcome") private Welcome mWelcome;
    @JsonProperty("datasets") private List<Dataset> mDatasets;
    @JsonProperty("choices") private List<Choice> mChoices;
    @JsonProperty("api_version") private Integer mApiVersion;

    /**
     * Null until the first visibility pass; in show-inactive mode it is the same list object as
     * mTasks.
     */
    private List<Task> mVisibleTasks;

    public List<Phase> getPhases() {
        return mPhases;
    }

    public List<Category> getCategories() {
        return mCategories;
    }

    public List<Task> getTasks() {
        return mTasks;
    }

    /**
     * The flag only counts on the first call; after that the cached list is returned whatever flag
     * is passed.
     */
    public List<Task> getVisibleTasks(boolean showInactiveTasks) {
        if(mVisibleTasks == null) {
            calculateVisibleTasks(showInactiveTasks);
        }
        return mVisibleTasks;
    }

    /**
     * When inactive tasks are hidden, this builds a new list holding only the tasks whose
     * condition holds for the current choices and datasets. When they are shown, it keeps every
     * task and marks a task inactive when its condition fails, and Phase.calculateProgress then
     * leaves that task out of its count.
     */
    public void calculateVisibleTasks(boolean showInactiveTasks) {
        if(!showInactiveTasks) {
            mVisibleTasks = new ArrayList<>();
            for (Task task : mTasks) {
                if (task.isVisible(mChoices, mDatasets)) {
                    mVisibleTasks.add(task);
                }
            }
        } else {
            mVisibleTasks = mTasks;
            for(Task task : mVisibleTasks) {
                if(task.isVisible(mChoices, mDatasets)) {
                    task.setInactive(false);
                } else {
                    task.setInactive(true);
                }
            }
        }
    }

    public void calculateProgress(boolean showInactiveTasks) {
        for (Phase phase : mPhases) {
            phase.calculateProgress(getVisibleTasks(showInactiveTasks));
        }
    }

    public void setArrivalDate(Calendar date) {
        mArrivalDate = date;
    }

    /**
     * Without an arrival date, tasks other than custom ones have no date.
     */
    public void calculateDates() {
        for (Task task : mTasks) {
            task.calculateDate(mArrivalDate);
        }
    }

    /**
     * Progress must follow visibility because it reads the visible list and the inactive flags set
     * there.
     */
    public void calculateData(AppSettings appSettings) {
        calculateVisibleTasks(appSettings.showInactiveTasks());
        calculateProgress(appSettings.showInactiveTasks());
        calculateDates();
    }

    /**
     * mWelcome is used without a null check, so getWelcome or the loaded JSON must have set it
     * first.
     */
    public void setWelcomeHidden(boolean hidden)
    {
        this.mWelcome.setHidden(hidden);
    }

    public Welcome getWelcome(Context context)
    {
        // no welcome state loaded yet: default to a visible welcome message
        if(mWelcome == null){
            mWelcome = new Welcome(false);
        }
        return this.mWelcome;
    }

    public List<Dataset> getDatasets() {
        return mDatasets;
    }

    public List<Choice> getChoices() {
        return mChoices;
    }

    /**
     * Object.clone gives a shallow copy: the clone shares every list and nested object with this
     * one.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public Integer getApiVersion() {
        return mApiVersion;
    }

    public void setApiVersion(Integer version){
        mApiVersion = version;
    }

    /**
     * Each lookup below compares keys with equals in list order, so with a duplicate key the
     * earlier entry wins.
     */
    public Dataset getDataset(String datasetKey)
    {
        for(Dataset dataset: mDatasets){
            if(dataset.getKey().equals(datasetKey)) {
                return dataset;
            }
        }

        return null;
    }

    public Choice getChoice(String choiceKey)
    {
        for(Choice choice: mChoices){
            if(choice.getKey().equals(choiceKey)) {
                return choice;
            }
        }

        return null;
    }

    public Category getCategory(String categoryKey)
    {
        for(Category category: mCategories){
            if(category.getKey().equals(categoryKey)) {
                return category;
            }
        }

        return null;
    }

    public Phase getPhase(String phaseKey)
    {
        for(Phase phase: mPhases){
            if(phase.getKey().equals(phaseKey)) {
                return phase;
            }
        }

        return null;
    }
}
