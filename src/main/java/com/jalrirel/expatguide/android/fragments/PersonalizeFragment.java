/*
 * Lists the personalization choices grouped under category headers, followed by a help toggle row
 * and a reset row. Tapping a choice opens a dialog. Its result recalculates the shared data,
 * refreshes the list, sends an analytics event and, for the arrival date, updates the stored
 * arrival date and task dates before saving. Tapping the reset row asks for confirmation, then
 * resets the data, clears the memory cache and returns to the profile screen.
 */
package com.jalrirel.expatguide.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.jalrirel.expatguide.android.BaseActivity;
import com.jalrirel.expatguide.android.CustomApplication;
import com.jalrirel.expatguide.android.DataManager;
import com.jalrirel.expatguide.android.ProfileActivity_;
import com.jalrirel.expatguide.android.R;
import com.jalrirel.expatguide.android.adapter.CustomAdapter;
import com.jalrirel.expatguide.android.entities.Choice;
import com.jalrirel.expatguide.android.entities.Data;
import com.jalrirel.expatguide.android.entities.Help;
import com.jalrirel.expatguide.android.entities.Reset;
import com.jalrirel.expatguide.android.utils.TrackerHelper;
import com.jalrirel.expatguide.android.views.HelpRowView;
import com.jalrirel.expatguide.android.widgets.PinnedSectionListView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_personalize)
public class PersonalizeFragment extends Fragment {

	@Bean
	DataManager dataManager;
	@Bean
	CustomAdapter adapterPersonalize;

	@App
	CustomApplication application;
	@ViewById(R.id.list_personalize)
	PinnedSectionListView listPersonalize;
	
	@AfterViews
	void afterViews() {		
		Data data = dataManager.getData();

		adapterPersonalize.setExpectingNumberOfDifferentTypes(3);
		String currentCategoryKey = "";
		// A header is added each time a choice's category key differs from the previous choice's,
		// so choices are expected in category order. For example, categories A, A, B, A produce
		// headers A, B and then A again.
		for (Choice c : data.getChoices()) {					
			if (!c.getCategory().getKey().equals(currentCategoryKey)) {
				currentCategoryKey = c.getCategory().getKey();
				adapterPersonalize.add(c.getCategory());
			}
			adapterPersonalize.add(c);
		}
		
		// The help row starts from the welcome entry's hidden flag. The listener keeps the row
		// object and the stored welcome entry in step and saves after each toggle.
		final Help help = new Help(data.getWelcome(getActivity()).isHidden());
		adapterPersonalize.add(help);
		adapterPersonalize.setOnHelpActionListener(new HelpRowView.OnHelpActionListener() {						
			@Override
			public void onChanged(boolean showHelp) {
				help.setHidden(!showHelp);
				dataManager.getData().getWelcome(getActivity()).setHidden(!showHelp);
				dataManager.saveDataAsync();
			}
		});
		
		adapterPersonalize.add(new Reset());
				
		listPersonalize.setFastScrollEnabled(false);
		listPersonalize.setAdapter(adapterPersonalize);
		listPersonalize.setFastScrollEnabled(true);
	}
	
	@ItemClick(R.id.list_personalize)
	void itemClicked(Object o) {
		// Category headers and the help row are ignored here; the help row reacts through its own
		// listener.
		if (o instanceof Choice) {
			Choice choice = (Choice)o;
			showChoiceDialog(choice);
		} else if (o instanceof Reset) {
			showResetDialog();
		}
		
	}
	
	private void showResetDialog() {						
		new AlertDialog.Builder(getActivity())
	    .setTitle(R.string.dialog_reset_title)
	    .setMessage(R.string.dialog_reset_message)
	    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	// nothing happens
	        }
	    })
	    .setPositiveButton(R.string.dialog_reset_ok, new DialogInterface.OnClickListener()
	    {	    	
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				// The data are reset and the cache cleared before the profile screen is started
				// with FLAG_ACTIVITY_CLEAR_TOP, so that screen opens only after both are done.
				dataManager.reset();
				application.getMemoryCache().clearCache();
				
				ProfileActivity_.intent(getActivity()).flags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
				getActivity().overridePendingTransition(
						R.anim.slide_in_bottom_over, R.anim.slide_out_top_under);
				
				// tracking
				Tracker tracker = ((BaseActivity)getActivity()).getTracker();
				tracker.send(new HitBuilders.EventBuilder().setCategory(TrackerHelper.CATEGORY_PERSONALIZE)
						.setAction(TrackerHelper.ACTION_RESET_DATA)
						.build());
			}
	    })
	    .show();		
	}
	
	private void showChoiceDialog(Choice choice) {		
		// A previous "dialog" fragment is removed in the same transaction, and the transaction
		// goes on the back stack so Back dismisses the choice dialog.
		final FragmentTransaction ft = getFragmentManager().beginTransaction();
		final Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// Create and show the dialog.
		ChoiceFragment dialog = ChoiceFragment_.builder().choice(choice).build();
		dialog.setChoiceListener(new ChoiceFragment.ChoiceListener() {				
			@Override
			public void choicesMade(Choice choice, List<String> value) {
				// calculateData runs for every choice before the list is refreshed, so rows that
				// show derived values reflect the new choice.
				dataManager.getData().calculateData(dataManager.getAppSettings());
				adapterPersonalize.notifyDataSetChanged();
				
				// tracking
				sendGoogleAnalyticsChoice(choice, value);
				
				// add arrival date
				if (choice.getKey().equals(Choice.KEY_ARRIVAL_DATE) && !choice.getChosenDatasetValues().isEmpty()) {
					// Only the first chosen value is used, parsed as dd/MM/yyyy. If parsing fails,
					// the stored arrival date and task dates stay as they were, but the save below
					// still runs.
					SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
					try {
						Date date = format.parse(choice.getChosenDatasetValues().get(0));
						Calendar arrivalDate = Calendar.getInstance();
						arrivalDate.setTime(date);
						dataManager.getData().setArrivalDate(arrivalDate);
						
						dataManager.getData().calculateDates();
					} catch (ParseException e) {						
					}
				} else if (choice.getKey().equals(Choice.KEY_ARRIVAL_DATE)) {
					// removed: no arrival date, and no task dates derived from it
					dataManager.getData().setArrivalDate(null);
					dataManager.getData().calculateDates();
				}
				// saved last, so data.json holds the arrival date and the task dates
				dataManager.saveDataAsync();
			}
		});
		dialog.show(ft, "dialog");	
	}
	
	/**
	 * The label joins the values with ", ", so ["a", "b"] gives "a, b", and null or empty values
	 * give "". The action is the choice key.
	 */
	private void sendGoogleAnalyticsChoice(Choice choice, List<String> values) {
		String actionString = choice.getKey();
		String labelString = "";
		
		if (values == null || values.isEmpty()) {
			labelString = "";
		} else {
			labelString = values.get(0);
			for (int i = 1; i < values.size(); i++) {
				labelString += ", " + values.get(i);
			}
		}
		
		// Name choices are never sent to analytics.
		if (choice.getKey().equals(Choice.KEY_NAME)) {
			return;
		}
		
		Tracker tracker = ((BaseActivity)getActivity()).getTracker();
		tracker.send(new HitBuilders.EventBuilder().setCategory(TrackerHelper.CATEGORY_PERSONALIZE)
									.setAction(actionString)
									.setLabel(labelString)
									.build());
	}
}
