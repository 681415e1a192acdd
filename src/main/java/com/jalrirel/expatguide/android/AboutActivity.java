package com.jalrirel.expatguide.android;

import org.androidannotations.annotations.EActivity;

/**
 * Holds AboutFragment. Up returns to the profile, its parent in the manifest.
 */
@EActivity(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

}
