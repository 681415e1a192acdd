/*
 * Shows the profile screen as one list: an optional welcome row, a greeting row, phases split into
 * before-arrival and after-arrival sections, and this week's active tasks. afterViews registers
 * with the event bus, sets intro mode from a one-time preference flag, and either shows data that
 * DataManager already holds or loads it locally and, if needed, requests it remotely. A completed
 * download arrives as a bus event. setDataAsync stores and saves it off the main thread and then
 * builds the rows through addData, while each failure event swaps the progress view for a retry
 * panel. taskAmount and weekTaskAmount record what addData last built, so updateData on resume can
 * choose between rebuilding the rows and only refreshing them.
 */
package com.jalrirel.expatguide.android.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.jalrirel.expatguide.android.AboutActivity_;
import com.jalrirel.expatguide.android.BaseActivity;
import com.jalrirel.expatguide.android.Constants;
import com.jalrirel.expatguide.android.DataManager;
import com.jalrirel.expatguide.android.PersonalizeActivity_;
import com.jalrirel.expatguide.android.PhaseActivity_;
import com.jalrirel.expatguide.android.R;
import com.jalrirel.expatguide.android.TaskActivity;
import com.jalrirel.expatguide.android.TaskActivity_;
import com.jalrirel.expatguide.android.adapter.CustomAdapter;
import com.jalrirel.expatguide.android.entities.Data;
import com.jalrirel.expatguide.android.entities.Hello;
import com.jalrirel.expatguide.android.entities.Phase;
import com.jalrirel.expatguide.android.entities.ProfileCategory;
import com.jalrirel.expatguide.android.entities.Task;
import com.jalrirel.expatguide.android.entities.Welcome;
import com.jalrirel.expatguide.android.utils.TrackerHelper;
import com.jalrirel.expatguide.android.views.TaskRowView;
import com.jalrirel.expatguide.android.views.WelcomeRowView;
import com.jalrirel.expatguide.android.widgets.PinnedSectionListView;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.otto.Subscribe;

import dk.brarono.library.network.BusProvider;
import dk.brarono.library.network.events.AuthFailureEvent;
import dk.brarono.library.network.events.DownloadCompletedEvent;
import dk.brarono.library.network.events.DownloadErrorEvent;
import dk.brarono.library.network.events.JsonParseErrorEvent;
import dk.brarono.library.network.events.NoConnectionEvent;
import dk.brarono.library.network.events.ServerErrorEvent;
import dk.brarono.library.network.events.ServerSuccessEvent;
import dk.brarono.library.network.events.TimeoutEvent;

import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_profile)
@OptionsMenu(R.menu.profile)
public class ProfileFragment extends Fragment
{
    // Class variables
    private int taskAmount = 0;
    /**
     * Counts the this-week, active task rows that addData placed, and taskAmount above counts all
     * visible tasks. updateData recomputes both and rebuilds the list when either differs.
     */
    private int weekTaskAmount = 0;
    /**
     * Result of isFirstRun, kept so onCreateOptionsMenu can reapply intro mode once the menu items
     * exist.
     */
    private boolean firstRun = false;

    /**
     * Source of the Data and of the app settings. It also loads, saves and requests data.
     */
    @Bean
    DataManager dataManager;
    /**
     * Holds rows of five kinds in list order: Welcome, Hello, ProfileCategory, Phase and Task.
     */
    @Bean
    CustomAdapter adapterProfile;

    /**
     * Layer that fades in with the list during animateListIn and is hidden when the slide ends or
     * when showList runs.
     */
    @ViewById(R.id.layoutBlack)
    View layoutBlack;

    @ViewById(R.id.list_profile)
    PinnedSectionListView listProfile;

    @ViewById(R.id.layout_progress)
    View layoutProgress;

    @ViewById(R.id.layout_retry)
    View layoutRetry;

    @ViewById(R.id.layout_introduction)
    View layoutIntroduction;

    @ViewById(R.id.text_networkError)
    TextView textNetworkError;

    /**
     * These menu fields stay null until the options menu has been created, which is why the intro
     * methods check menuClose before using them.
     */
    @OptionsMenuItem(R.id.action_personalize)
    MenuItem menuPersonalize;

    @OptionsMenuItem(R.id.action_close)
    MenuItem menuClose;

    @OptionsMenuItem(R.id.action_about)
    MenuItem menuAbout;

    /**
     * Introduction functions
     */

    private void showIntroduction(boolean animate)
    {
        // Intro mode: the intro title is set and only the close action is left in the menu.
        getActivity().setTitle(R.string.introduction_title);

        // Guards against being called before the view fields have been injected.
        if (layoutIntroduction != null)
        {
            if (animate)
            {
                // Animate in
                layoutIntroduction.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
            }

            layoutIntroduction.setVisibility(View.VISIBLE);
        }

        // Only menuClose is checked, on the basis that all three menu items are injected together.
        if (menuClose != null)
        {
            menuClose.setVisible(true);
            menuPersonalize.setVisible(false);
            menuAbout.setVisible(false);
        }
    }

    /**
     * Normal mode, the reverse of showIntroduction: the profile title is set and the personalize
     * and about actions are shown.
     */
    private void hideIntroduction(boolean animate)
    {
        getActivity().setTitle(R.string.title_profile);

        if (layoutIntroduction != null)
        {
            if (!animate)
            {
                layoutIntroduction.setVisibility(View.GONE);
            }
            else
            {
                // The view is set to GONE only when the fade ends, so it stays visible while it
                // fades out.
                Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                out.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        layoutIntroduction.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }
                });

                layoutIntroduction.startAnimation(out);
            }
        }

        if (menuClose != null)
        {
            menuClose.setVisible(false);
            menuPersonalize.setVisible(true);
            menuAbout.setVisible(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu items are injected only now, so the mode chosen in afterViews is applied again
        // to set their visibility.
        if (firstRun)
        {
            showIntroduction(false);
        }
        else
        {
            hideIntroduction(false);
        }

        // On KitKat and later, each menu title is colored blue by a span covering its whole text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            for (int i = 0; i < menu.size(); i++)
            {
                MenuItem item = menu.getItem(i);
                SpannableString s = new SpannableString(item.getTitle());
                s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, s.length(), 0);
                item.setTitle(s);
            }
        }
    }

    /**
     * Reads "first_run" from the activity's private preferences, defaulting to true. When it is
     * true, the flag is written as false and true is returned, so only the first call after
     * install returns true. A later call, such as afterViews running again from updateData,
     * returns false and does not show the intro again.
     */
    private boolean isFirstRun()
    {
        // Check first run state
        boolean firstRun = true;

        if (getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean("first_run", true))
        {
            SharedPreferences.Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
            editor.putBoolean("first_run", false);
            editor.commit();
        }
        else
        {
            firstRun = false;
        }

        return firstRun;
    }

    /**
     * EventBus functions
     */

    @Override
    public void onResume()
    {
        super.onResume();

        // Receives the download events while the screen is visible; onPause unregisters.
        BusProvider.getInstance().register(this);

        // Refresh data
        if (!adapterProfile.isEmpty())
        {
            updateData();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        BusProvider.getInstance().unregister(this);
    }

    /**
     * Runs once the view fields are injected, and again from updateData when the data has gone.
     */
    @AfterViews
    void afterViews()
    {
        // Register with event bus
        BusProvider.getInstance().register(this);

        // Check for first run of app
        firstRun = isFirstRun();

        if (firstRun)
        {
            showIntroduction(false);
        }
        else
        {
            hideIntroduction(false);
        }

        // Data already in memory is shown unless settings ask for a reset on startup. Otherwise
        // local data is loaded, and a remote request is made if nothing loaded or the stored API
        // version is missing or differs from Constants.API_VERSION, or settings ask for a reset.
        if (dataManager.isReady())
        {
            if (!dataManager.getAppSettings().resetOnStartup())
            {
                addData(dataManager.getData(), true);
            }
            else
            {
                // Load remote data
                dataManager.requestData();
            }
        }
        else
        {
            // Load local data
            dataManager.loadData();

            // loadData may leave the manager not ready, for example when nothing is stored
            // locally, which falls through to a remote request.
            if (dataManager.isReady())
            {
                // Check if the data is up to date
                if (dataManager.getData().getApiVersion() == null || !dataManager.getData().getApiVersion().equals(Constants.API_VERSION) || dataManager.getAppSettings().resetOnStartup())
                {
                    // Load remote data
                    dataManager.requestData();
                }
                else
                {
                    addData(dataManager.getData(), true);
                }
            }
            else
            {
                // Load remote data
                dataManager.requestData();
            }
        }
    }

    /**
     * Brings the list in line with current data after returning to the screen. The welcome row is
     * added or dropped to match its hidden flag. The rows are rebuilt if the task counts differ
     * from what addData recorded, otherwise they are only refreshed. With no data, the startup
     * path runs again.
     */
    private void updateData()
    {
        if (dataManager.getData() != null)
        {
            // addData adds the welcome row first, so when present it is always at index 0. The
            // onResume check ensures getItem(0) exists.
            if ((adapterProfile.getItem(0) instanceof Welcome) && dataManager.getData().getWelcome(getActivity()).isHidden())
            {
                // Remove it
                adapterProfile.remove(adapterProfile.getItem(0));
            }
            else if (!(adapterProfile.getItem(0) instanceof Welcome) && !dataManager.getData().getWelcome(getActivity()).isHidden())
            {
                // Add it
                adapterProfile.add(0, dataManager.getData().getWelcome(getActivity()));
            }

            // For example, if 12 visible tasks were built and the user has since added one, the
            // count is 13. The rows are cleared and rebuilt, and taskAmount becomes 13.
            if (taskAmount != dataManager.getData().getVisibleTasks(dataManager.getAppSettings().showInactiveTasks()).size())
            {
                // Reload data since the data amount has changed
                adapterProfile.clear();
                addData(dataManager.getData());
            }
            else
            {
                // Uses the same filter as addData (current week and not inactive), so a task that
                // moves into or out of this week triggers a rebuild even when the total count is
                // unchanged.
                int weeklyTasks = 0;

                for (Task task : dataManager.getData().getVisibleTasks(dataManager.getAppSettings().showInactiveTasks()))
                {
                    if (task.isThisWeek(Calendar.getInstance()) && !task.isInactive())
                    {
                    	weeklyTasks++;
                    }
                }

                if (weekTaskAmount != weeklyTasks)
                {
                    // Reload data since the weekly task amount has changed
                    adapterProfile.clear();
                    addData(dataManager.getData());
                }
            }

            // Update
            adapterProfile.notifyDataSetChanged();
        }
        else
        {
            // Data is gone, so the list is emptied and the loading view shown while afterViews
            // loads or requests the data again.
            adapterProfile.clear();
            showLoading();
            afterViews();
        }
    }

    /**
     * Appends all rows to the adapter without clearing it, so callers that rebuild must clear
     * first. Records taskAmount and weekTaskAmount for updateData.
     */
    private void addData(Data data)
    {
        taskAmount = data.getVisibleTasks(dataManager.getAppSettings().showInactiveTasks()).size();

        // Five matches the five row classes added below, so the number of view types does not
        // depend on which kinds are present.
        adapterProfile.setForcedNumberOfDifferentTypes(5);

        // Show more opens the intro overlay. Dismiss saves the welcome row as hidden and collapses
        // its view.
        adapterProfile.setOnWelcomeActionListener(new WelcomeRowView.OnWelcomeActionListener()
        {
            @Override
            public void onShowMore()
            {
                showIntroduction(true);
            }

            @Override
            public void onDismiss()
            {
                dataManager.getData().getWelcome(getActivity()).setHidden(true);
                dataManager.saveDataAsync();

                // The welcome row view is found by the tag "view0" and only collapses here.
                // updateData removes it from the adapter on the next resume because its hidden
                // flag is saved.
                WelcomeRowView welcome = (WelcomeRowView) listProfile.findViewWithTag("view0");
                welcome.collapse();
            }
        });

        if (!data.getWelcome(getActivity()).isHidden())
        {
            adapterProfile.add(data.getWelcome(getActivity()));
        }

        adapterProfile.add(new Hello());

        adapterProfile.add(new ProfileCategory(getString(R.string.phase_category_before)));

        // Progress is computed for every phase in this first loop, including after-arrival ones,
        // so the second loop only places rows.
        for (Phase phase : data.getPhases())
        {
            if (!phase.isAfterArrival())
                adapterProfile.add(phase);

            phase.calculateProgress(data.getVisibleTasks(dataManager.getAppSettings().showInactiveTasks()));
        }

        adapterProfile.add(new ProfileCategory(getString(R.string.phase_category_after)));

        for (Phase phase : data.getPhases())
        {
            if (phase.isAfterArrival())
                adapterProfile.add(phase);
        }

        // Reset before counting so that a rebuild does not add to the previous total.
        weekTaskAmount = 0;
        adapterProfile.add(new ProfileCategory(getString(R.string.phase_category_tasks_for_the_week)));

        for (Task task : data.getVisibleTasks(dataManager.getAppSettings().showInactiveTasks()))
        {
        	// Each task is checked against the current date when the rows are built. Inactive
        	// tasks never appear in this section, even when the setting shows them elsewhere.
        	if (task.isThisWeek(Calendar.getInstance()) && !task.isInactive())
        	{
        		weekTaskAmount++;
        		adapterProfile.add(task);
        	}
        }
    }

    /**
     * Builds the rows and then attaches the adapter and the task-check listener to the list.
     * showList true shows it at once (data already local); false slides it in (data just
     * downloaded through setDataAsync).
     */
    private void addData(Data data, boolean showList)
    {
        addData(data);

        listProfile.setFastScrollEnabled(false);
        listProfile.setAdapter(adapterProfile);
        listProfile.setFastScrollEnabled(true);
        adapterProfile.setOnTaskActionListener(new TaskRowView.OnTaskActionListener()
        {
            // On each checkbox change, marks the task, recomputes its phase's progress, saves in
            // the background, refreshes the rows and sends analytics events.
            @Override
            public void onCheckChanged(Task task, String tag, boolean checked)
            {
                // Update data
                task.setFinished(checked);

                // Update header progress bar
                Phase phase = dataManager.getData().getPhase(task.getPhaseKey());
                // The returned progress decides below whether a phase-completed event is sent.
                float progress = phase.calculateProgress(dataManager.getData().getVisibleTasks(dataManager.getAppSettings().showInactiveTasks()));

                // Save data
                dataManager.saveDataAsync();

                // Update
                adapterProfile.notifyDataSetChanged();

                if (checked)
                {
                    String taskName = task.getName();

                    // Custom tasks are reported under one fixed label instead of their own name.
                    if (task.isCustom())
                    {
                        taskName = TrackerHelper.LABEL_OWN_TODO;
                    }

                    ((BaseActivity) getActivity()).getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory(TrackerHelper.CATEGORY_TASK)
                            .setAction(TrackerHelper.ACTION_COMPLETED_TASK)
                            .setLabel(taskName)
                            .build()
                    );
                }

                // Sent on every change that leaves the phase at exactly 1.0f, so checking the last
                // task again after unchecking it sends the event again.
                if (progress == 1.0f)
                {
                    ((BaseActivity) getActivity()).getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory(TrackerHelper.CATEGORY_PHASE)
                            .setAction(TrackerHelper.ACTION_COMPLETED_PHASE)
                            .setLabel(phase.getName())
                            .build()
                    );
                }
            }
        });

        if (showList)
        {
            showList();
        }
        else
        {
            animateListIn();
        }
    }

    @OptionsItem(R.id.action_close)
    void closeClicked()
    {
        hideIntroduction(true);
    }

    @OptionsItem(R.id.action_about)
    void aboutClicked()
    {
        // Until data is ready, the click is ignored and no screen opens.
        if (dataManager.isReady())
        {
            AboutActivity_.intent(getActivity()).start();
            getActivity().overridePendingTransition(R.anim.slide_in_top_under, R.anim.slide_out_bottom_over);
        }
    }

    @OptionsItem(R.id.action_personalize)
    void personalizeClicked()
    {
        if (dataManager.isReady())
        {
            PersonalizeActivity_.intent(getActivity()).start();
            getActivity().overridePendingTransition(R.anim.slide_in_top_under, R.anim.slide_out_bottom_over);
        }
    }

    /**
     * A phase row opens its screen by key. A task row opens its screen by the task's index among
     * the visible tasks.
     */
    @ItemClick(R.id.list_profile)
    void itemClicked(Object item)
    {
        // Check for phases
        if (item instanceof Phase)
        {
            PhaseActivity_.intent(getActivity()).phaseKey(((Phase) item).getKey()).start();
            getActivity().overridePendingTransition(R.anim.slide_in_right_under, R.anim.slide_out_left_over);
        }

        // Check for task
        if (item instanceof Task)
        {
            Task task = (Task) item;

            // Find the task's position among the visible tasks
            for (int i = 0; i < dataManager.getData().getVisibleTasks(dataManager.getAppSettings().showInactiveTasks()).size(); i++)
            {
                // The index refers to getVisibleTasks under the current showInactiveTasks setting,
                // which is re-read on each pass. If no visible task equals the clicked one,
                // nothing opens.
                Task t = dataManager.getData().getVisibleTasks(dataManager.getAppSettings().showInactiveTasks()).get(i);

                if (t.equals(task))
                {
                    TaskActivity_.intent(getActivity()).taskIndex(i).launchType(TaskActivity.LAUNCH_TYPE_PROFILE).start();
                    getActivity().overridePendingTransition(R.anim.slide_in_right_under, R.anim.slide_out_left_over);
                    break;
                }
            }
        }
    }

    /**
     * Hides the list behind the progress view while data is reloaded.
     */
    private void showLoading()
    {
        layoutProgress.setVisibility(View.VISIBLE);
        listProfile.setVisibility(View.GONE);
    }

    private void showList()
    {
        layoutProgress.setVisibility(View.GONE);
        layoutBlack.setVisibility(View.GONE);
        listProfile.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the list up while the black layer fades in. The progress view and the black layer are
     * hidden only when the slide ends.
     */
    private void animateListIn()
    {
        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom_over);

        slideIn.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                layoutProgress.setVisibility(View.GONE);
                layoutBlack.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });

        listProfile.startAnimation(slideIn);
        layoutBlack.startAnimation(fadeIn);

        listProfile.setVisibility(View.VISIBLE);
        layoutBlack.setVisibility(View.VISIBLE);
    }

    /**
     * Stores and saves the downloaded data on a background thread, then builds the rows on the
     * main thread with the animated reveal.
     */
    public void setDataAsync(final Data data)
    {
        new AsyncTask<Data, Void, Void>()
        {
            @Override
            protected Void doInBackground(Data... params)
            {
                // Runs off the main thread, so saveData's disk work does not block the UI.
                dataManager.setData(params[0]);
                dataManager.saveData();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);

                // A screen left meanwhile shows the saved data when it is opened again.
                if (isAdded()) {
                    addData(dataManager.getData(), false);
                }
            }
        }.execute(data);
    }

    /**
     * EventBus event functions
     */

    @Subscribe
    public void onDownloadCompleted(DownloadCompletedEvent event)
    {
        // Anything other than a non-null Data object is treated as an error and offers a retry.
        if (event != null && event.getObject() != null && event.getObject() instanceof Data)
        {
            setDataAsync((Data) event.getObject());
        }
        else
        {
            textNetworkError.setText(R.string.network_error_wrong_object);
            showRetry();
        }
    }

    /**
     * Success needs no handling here; the data itself arrives through DownloadCompletedEvent.
     */
    @Subscribe
    public void onServerSuccess(ServerSuccessEvent event)
    {
    }

    /**
     * Each failure handler sets its own message and then shows the same retry panel.
     */
    @Subscribe
    public void onTimeout(TimeoutEvent event)
    {
        textNetworkError.setText(R.string.network_error_timeout);
        showRetry();
    }

    @Subscribe
    public void onDownloadError(DownloadErrorEvent event)
    {
        textNetworkError.setText(R.string.network_error_download);
        showRetry();
    }

    @Subscribe
    public void onJsonParseError(JsonParseErrorEvent event)
    {
        textNetworkError.setText(R.string.network_error_parse);
        showRetry();
    }

    @Subscribe
    public void onAuthFailure(AuthFailureEvent event)
    {
        textNetworkError.setText(R.string.network_error_auth);
        showRetry();
    }

    @Subscribe
    public void onNoConnection(NoConnectionEvent event)
    {
        textNetworkError.setText(R.string.network_error_connection);
        showRetry();
    }

    @Subscribe
    public void onServerError(ServerErrorEvent event)
    {
        textNetworkError.setText(R.string.network_error_server);
        showRetry();
    }

    /**
     * Fades the progress view out, and only when that ends hides it and fades the retry panel in.
     */
    private void showRetry()
    {
        Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        out.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                layoutProgress.setVisibility(View.GONE);

                // Start in animate
                Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                layoutRetry.startAnimation(in);

                layoutRetry.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });

        // Start out animate
        layoutProgress.startAnimation(out);
    }

    /**
     * The reverse of showRetry. The new request starts only after the retry panel has faded out
     * and the progress view is showing again, so the resulting events find the loading state in
     * place.
     */
    @Click(R.id.button_retry)
    void retryClicked()
    {
        // Animate out
        Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        out.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                layoutRetry.setVisibility(View.GONE);

                // Animate in
                Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                layoutProgress.startAnimation(in);

                layoutProgress.setVisibility(View.VISIBLE);

                dataManager.requestData();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });

        // Start
        layoutRetry.startAnimation(out);
    }
}
