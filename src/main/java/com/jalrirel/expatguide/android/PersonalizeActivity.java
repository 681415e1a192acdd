package com.jalrirel.expatguide.android;

import org.androidannotations.annotations.EActivity;

/**
 * Holds PersonalizeFragment. Up returns to the profile, its parent in the manifest.
 */
@EActivity(R.layout.activity_personalize)
public class PersonalizeActivity extends BaseActivity {

}
