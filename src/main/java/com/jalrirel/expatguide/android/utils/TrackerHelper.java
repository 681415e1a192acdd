package com.jalrirel.expatguide.android.utils;

/**
 * Categories, actions and labels for analytics events.
 */
public class TrackerHelper {
    // Event action strings
    public static final String ACTION_CREATE_TASK = "created_task";
    public static final String ACTION_COMPLETED_TASK = "completed_task";
    public static final String ACTION_UPDATE_VALUE = "updated_value";
    public static final String ACTION_COMPLETED_PHASE = "completed_phase";
    public static final String ACTION_RESET_DATA = "reset_data";

    // Event categories strings
    public static final String CATEGORY_PHASE = "phase";
    /**
     * The value sent is spelled "personalise", unlike the constant name. Changing a value, not a
     * name, changes what analytics receives.
     */
    public static final String CATEGORY_PERSONALIZE = "personalise";
    public static final String CATEGORY_TASK = "task";

    // Event label strings
    public static final String LABEL_OWN_TODO = "own_todo";
}
