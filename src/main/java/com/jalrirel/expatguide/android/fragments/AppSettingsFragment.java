/*
 * Binds three settings checkboxes and a reset button to the AppSettings object held by the
 * DataManager. Once views are bound, each checkbox is filled from the stored settings and then
 * given a click listener that writes its new value into that same settings object and saves it
 * asynchronously. Resetting, whether from the button or from confirming the test-data toggle,
 * clears the stored data, the application's memory cache and the host activity's data in that
 * order. The host activity must be an AppSettingsActivity, since both reset paths cast to it.
 */
package com.jalrirel.expatguide.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;

import com.jalrirel.expatguide.android.AppSettings;
import com.jalrirel.expatguide.android.AppSettingsActivity;
import com.jalrirel.expatguide.android.CustomApplication;
import com.jalrirel.expatguide.android.DataManager;
import com.jalrirel.expatguide.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_app_settings)
public class AppSettingsFragment extends Fragment {

    @App
    CustomApplication application;

    @Bean
    DataManager dataManager;

    @ViewById(R.id.checkbox_resetOnStartup)
    CheckBox checkboxResetOnStartup;

    @ViewById(R.id.checkbox_showInactiveTasks)
    CheckBox checkboxShowInactiveTasks;

    @ViewById(R.id.checkbox_useTestData)
    CheckBox checkboxUseTestData;

    @Click(R.id.button_reset)
    void reset() {
        // Asks for confirmation first; only the positive button resets anything, and the negative
        // button just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_reset_title)
                .setMessage(R.string.dialog_reset_message)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing
                    }
                })
                .setPositiveButton(R.string.dialog_reset_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The data store is reset first, then the memory cache is cleared, then
                        // the activity is told through resetData, so all three drop the old data.
                        dataManager.reset();
                        application.getMemoryCache().clearCache();
                        ((AppSettingsActivity) getActivity()).resetData();
                    }
                })
                .show();
    }

    @AfterViews
    void afterViews() {

        // One settings instance is captured here and shared by every listener below, so each click
        // changes this object before it is saved.
        final AppSettings appSettings = dataManager.getAppSettings();
        checkboxShowInactiveTasks.setChecked(appSettings.showInactiveTasks());
        checkboxResetOnStartup.setChecked(appSettings.resetOnStartup());

        checkboxUseTestData.setChecked(appSettings.useTestData());
        // The click listener is attached after setChecked, and setChecked alone does not fire an
        // OnClickListener, so filling the boxes saves nothing.
        checkboxUseTestData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The new value is saved before the dialog appears, so the stored setting already
                // matches the box while the user decides.
                appSettings.setUseTestData(checkboxUseTestData.isChecked());
                dataManager.saveAppSettingsAsync();

                // Cancel and a dismiss by back or outside tap both undo the toggle; for example a
                // box going from unchecked to checked saves true here, and cancelling sets it back
                // to false and saves false.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.dialog_test_title)
                        .setMessage(R.string.dialog_test_message)
                        .setCancelable(true)
                        .setPositiveButton(R.string.dialog_reset_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming resets the stored data, the in-memory cache and the
                        // activity's copy of it.
                        dataManager.reset();
                        application.getMemoryCache().clearCache();
                        ((AppSettingsActivity) getActivity()).resetData();
                    }
                })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling flips the checkbox back and stores its value again,
                                // so the stored value is as it was before the click.
                                checkboxUseTestData.setChecked(!checkboxUseTestData.isChecked());
                                appSettings.setUseTestData(checkboxUseTestData.isChecked());
                                dataManager.saveAppSettingsAsync();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Back or a tap outside cancels the dialog as the Cancel button does.
                                checkboxUseTestData.setChecked(!checkboxUseTestData.isChecked());
                                appSettings.setUseTestData(checkboxUseTestData.isChecked());
                                dataManager.saveAppSettingsAsync();
                            }
                        })
                        .show();
            }
        });

        checkboxShowInactiveTasks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                appSettings.setShowInactiveTasks(checkboxShowInactiveTasks.isChecked());

                //update filtered tasks.
                if (dataManager.getData() != null) {
                    // Visible tasks are recalculated only when data is already loaded; otherwise
                    // only the setting is saved.
                    dataManager.getData().calculateVisibleTasks(appSettings.showInactiveTasks());
                }

                dataManager.saveAppSettingsAsync();
            }
        });

        // This flag is only stored here; no reset happens in this screen when it changes.
        checkboxResetOnStartup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appSettings.setResetOnStartup(checkboxResetOnStartup.isChecked());
                dataManager.saveAppSettingsAsync();
            }
        });
    }
}
