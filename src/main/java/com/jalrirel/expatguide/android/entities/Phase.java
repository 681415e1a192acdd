/*
 * Describes one phase of the guide as read from JSON and computes its share of finished tasks.
 * Progress comes from the tasks whose phase key equals this key. It drives both the display name
 * and the icon, which switch to their completed forms only at full progress. The help text and
 * icon objects are built on first use and cached.
 */
package com.jalrirel.expatguide.android.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Phase {

    @JsonProperty("name") String mName;
    @JsonProperty("name_completed") String mNameCompleted;
    @JsonProperty("is_after_arrival") boolean mIsAfterArrival;
    @JsonProperty("help_title") String mHelpTitle;
    @JsonProperty("help_text") String mHelpText;
    @JsonProperty("key") String mKey;
    private PhaseText mPhaseText;
    private PhaseIcon mPhaseIcon;
    /**
     * Stays -1 until calculateProgress runs, so an uncalculated phase never counts as finished.
     */
    private float mProgress = -1;

    public static final String KEY_RESEARCH = "research";
    public static final String KEY_DECISION = "decision";
    public static final String KEY_PREPARATION = "preparation";
    public static final String KEY_SETTLE = "settling_in";

    /**
     * Inactive tasks are skipped in both counts: with four phase tasks, one inactive and two
     * finished, progress is 2/3 ≈ 0.667. With no active tasks progress is 0, so such a phase is
     * not finished.
     */
    public float calculateProgress(List<Task> tasks) {
        List<Task> phaseTasks = getTasks(tasks);
        int tasksFinished = 0;
        int totalTasks = 0;
        for (Task task : phaseTasks) {
            if(!task.isInactive()) {
                totalTasks++;
                if (task.isFinished()) {
                    tasksFinished++;
                }
            }
        }
        mProgress = totalTasks == 0 ? 0 : (float)tasksFinished/totalTasks;
        return mProgress;
    }

    public String getKey() {
        return mKey;
    }

    public String getName() {
        return mName;
    }

    public String getDisplayName(){
        return isFinished() ? mNameCompleted : mName;
    }

    public PhaseText getHelpText(){
        if(mPhaseText == null) {
            mPhaseText = new PhaseText(mHelpTitle, mHelpText);
        }
        return mPhaseText;
    }

    /**
     * An exact float comparison works here because finished/total is exactly 1.0f only when both
     * counts are equal.
     */
    private boolean isFinished(){
        return mProgress == 1.0f;
    }

    public boolean isAfterArrival(){
        return mIsAfterArrival;
    }

    public int getIconId(boolean monochrome) {
        if(mPhaseIcon == null) {
            mPhaseIcon = new PhaseIcon(mKey);
        }
        return mPhaseIcon.getIconId(monochrome, isFinished());
    }

    public float getProgress(){
        return mProgress;
    }

    public List<Task> getTasks(List<Task> tasks){
        return Task.getTasks(mKey, tasks);
    }
}
