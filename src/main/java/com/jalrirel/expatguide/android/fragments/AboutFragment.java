/*
 * Shows the app's version name and code on the about screen once its views are bound, falling back
 * to an unknown label when the package lookup fails.
 */
package com.jalrirel.expatguide.android.fragments;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.jalrirel.expatguide.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_about)
public class AboutFragment extends Fragment{
    
    @ViewById(R.id.text_versionNumber)
    TextView textVersionNumber;

    @AfterViews
    void afterViews() {
        try {
            // Both values come from the package info of the app's own package; flag 0 asks for no
            // extra details.
            int versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0 ).versionCode;
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            textVersionNumber.setText(getString(R.string.version, versionName, versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            textVersionNumber.setText(getString(R.string.version, getString(R.string.unknown)));
        }
    }
}
