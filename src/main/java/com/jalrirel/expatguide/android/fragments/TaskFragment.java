/*
 * Shows one task from the visible-task list: its row, description, links and partner banners, and
 * sends completion events to analytics. Injection runs first, so afterInject resolves the task
 * from the taskIndex argument before afterViews binds the views, wires the check and link
 * listeners, and asks DataManager for banners for the task's id. Banner data arrives later on the
 * Otto bus as a DownloadCompletedEvent while the fragment is registered. addBanners then requests
 * each image, and BannerImageListener appends one clickable view per loaded bitmap. onResume
 * rebinds the same Task object each time the screen returns.
 */
package com.jalrirel.expatguide.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.jalrirel.expatguide.android.BaseActivity;
import com.jalrirel.expatguide.android.DataManager;
import com.jalrirel.expatguide.android.EditTaskActivity_;
import com.jalrirel.expatguide.android.R;
import com.jalrirel.expatguide.android.adapter.CustomAdapter;
import com.jalrirel.expatguide.android.entities.Banner;
import com.jalrirel.expatguide.android.entities.BannerData;
import com.jalrirel.expatguide.android.entities.Link;
import com.jalrirel.expatguide.android.entities.Phase;
import com.jalrirel.expatguide.android.entities.Task;
import com.jalrirel.expatguide.android.utils.LayoutHelper;
import com.jalrirel.expatguide.android.utils.TrackerHelper;
import com.jalrirel.expatguide.android.views.TaskRowView;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.otto.Subscribe;

import dk.brarono.library.network.BusProvider;
import dk.brarono.library.network.events.DownloadCompletedEvent;
import dk.brarono.library.network.volley.VolleyHelper;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_task)
@OptionsMenu(R.menu.task)
public class TaskFragment extends Fragment {

    @ViewById(R.id.layoutRoot)
    LinearLayout layoutRoot;
    @ViewById(R.id.taskRowView)
    TaskRowView taskRowView;
    @ViewById(R.id.layout_separator)
    View layoutSeparator;
    @ViewById(R.id.text_taskDescription)
    TextView textDescription;
    @ViewById(R.id.text_headlineLinks)
    TextView textHeadlineLinks;
    @ViewById(R.id.layout_links)
    LinearLayout layoutLinks;
    @ViewById(R.id.layout_headlinePartners)
    View layoutHeadlinePartners;
    @ViewById(R.id.layout_partners)
    LinearLayout layoutPartners;
    @OptionsMenuItem(R.id.action_edit_task)
    MenuItem menuEditTask;

    @Bean
    DataManager dataManager;
    @Bean
    CustomAdapter adapterLinks;

    /**
     * Position in the list returned by getVisibleTasks under the current inactive-task setting,
     * not a task id; the same position is passed on to the edit screen.
     */
    @FragmentArg("taskIndex")
    int taskIndex;

    /**
     * Resolved once in afterInject and shared by every listener below; it is never looked up
     * again, so resumes rebind this same object.
     */
    private Task mTask;
    /**
     * Last banner array received; null until the first BannerData event arrives.
     */
    private Banner[] mBanners;

    /**
     * Runs after the beans are injected but before the views exist; List.get throws
     * IndexOutOfBoundsException if taskIndex is outside the visible list.
     */
    @AfterInject
    void afterInject() {
        mTask = dataManager.getData().getVisibleTasks(dataManager.getAppSettings().showInactiveTasks()).get(taskIndex);
    }

    @AfterViews
    void afterViews() {
        // Registered before the banner request at the end of this method so its result can be
        // delivered; onPause unregisters and onResume registers again.
        BusProvider.getInstance().register(this);
        // The options menu may be created before or after the views, so checkMenu is called here
        // and from onCreateOptionsMenu, and whichever runs with both the task and the item present
        // hides it.
        checkMenu();

        taskRowView.bind(mTask);
        textDescription.setText(mTask.getDescription());

        taskRowView.setOnActionListener(new TaskRowView.OnTaskActionListener() {
            @Override
            public void onCheckChanged(Task task, String tag, boolean isChecked) {
                // Updates the shared task before progress is computed, so the phase progress
                // already counts this change.
                mTask.setFinished(isChecked);

                Phase phase = dataManager.getData().getPhase(mTask.getPhaseKey());
                float progress = phase.calculateProgress(dataManager.getData().getVisibleTasks(dataManager.getAppSettings().showInactiveTasks()));

                // Persists the new finished state without blocking the UI thread.
                dataManager.saveDataAsync();

                if (isChecked) {

                    String label = mTask.getName();

                    // Custom task names are not sent to analytics.
                    if (mTask.isCustom()) {

                        label = TrackerHelper.LABEL_OWN_TODO;
                    }

                    ((BaseActivity) getActivity()).getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory(TrackerHelper.CATEGORY_TASK)
                            .setAction(TrackerHelper.ACTION_COMPLETED_TASK)
                            .setLabel(label)
                            .build());
                }

                // Tested whether the box was ticked or cleared; the phase event is sent whenever
                // the computed progress equals exactly 1.0f.
                if (progress == 1.0f) {

                    // Completed the phase.
                    ((BaseActivity) getActivity()).getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory(TrackerHelper.CATEGORY_PHASE)
                            .setAction(TrackerHelper.ACTION_COMPLETED_PHASE)
                            .setLabel(phase.getName())
                            .build());
                }
            }
        });

        // A null and an empty link list are treated alike: the links headline and the separator
        // are hidden.
        if (mTask.getLinks() == null || mTask.getLinks().isEmpty()) {

            textHeadlineLinks.setVisibility(View.GONE);
            layoutSeparator.setVisibility(View.GONE);
        } else {

            for (Link link : mTask.getLinks()) {

                adapterLinks.add(link);
            }

            // Every link view is inflated up front into a plain LinearLayout, with no recycling;
            // position i matches mTask.getLinks() because the adapter was filled in list order
            // just above.
            for (int i = 0; i < adapterLinks.getCount(); i++) {

                View linkView = adapterLinks.getView(i, null, null);
                layoutLinks.addView(linkView);

                // Open links in browser, when clicked.
                linkView.setOnClickListener(new IndexOnClickListener(i) {
                    @Override
                    public void onClick(View v, int index) {

                        String url = mTask.getLinks().get(index).getLink();

                        // Hands the parsed link to whichever app handles ACTION_VIEW for that URI.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }
                });
            }
        }

        // The reply is asynchronous and comes back through the bus to onDownloadCompleted.
        dataManager.requestBanners(mTask.getId());
    }


    @Override
    public void onResume() {
        super.onResume();

        BusProvider.getInstance().register(this);

        // Rebinds the row and description from mTask so changes made to that object while the
        // screen was paused are shown.
        updateData();
    }

    @Override
    public void onPause() {
        super.onPause();

        BusProvider.getInstance().unregister(this);
    }

    private void updateData() {

        taskRowView.bind(mTask);
        textDescription.setText(mTask.getDescription());
    }

    @OptionsItem(R.id.action_edit_task)
    void onClickEditTask() {

        // Passes the visible-list position and the phase key, so the edit screen finds the task
        // only while the visible list is unchanged.
        EditTaskActivity_.intent(this)
                .taskIndex(taskIndex)
                .phaseKey(mTask.getPhaseKey())
                .start();

        // Called after start so the slide animations replace the default activity transition.
        getActivity().overridePendingTransition(R.anim.slide_in_top_under, R.anim.slide_out_bottom_over);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        checkMenu();
    }

    /**
     * Hides the edit item for tasks that are not custom; it returns early while the task or the
     * menu item is still missing.
     */
    private void checkMenu() {

        if (mTask == null || mTask.isCustom() || menuEditTask == null) {
            return;
        }

        menuEditTask.setVisible(false);
    }

    private void addBanners(Banner[] banners) {

        mBanners = banners;

        // A null or empty array leaves the partners headline hidden and loads nothing.
        if (mBanners != null && mBanners.length > 0) {

            // Show the headline.
            Animation animationFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            layoutHeadlinePartners.startAnimation(animationFadeIn);
            layoutHeadlinePartners.setVisibility(View.VISIBLE);

            ImageLoader imageLoader = VolleyHelper.getInstance(getActivity()).getImageLoader();


            for (Banner banner : banners) {
                // Each request gets its own listener so the loaded image stays tied to its banner;
                // views are added as loads finish, which may differ from array order.
                imageLoader.get(banner.getBannerUrl(), new BannerImageListener(banner));
            }
        }
    }

    @Subscribe
    public void onDownloadCompleted(DownloadCompletedEvent event) {

        // The bus also carries other downloads; only BannerData payloads are handled.
        if (event != null && event.getObject() != null && event.getObject() instanceof BannerData) {
            BannerData bannerData = (BannerData) event.getObject();
            addBanners(bannerData.getBanners());
        }
    }

    /**
     * Stores a fixed position and forwards each click to the two-argument onClick, so each link
     * view knows which list entry it stands for.
     */
    private abstract class IndexOnClickListener implements View.OnClickListener {

        private int mIndex;

        public IndexOnClickListener(int index) {
            mIndex = index;
        }

        @Override
        public void onClick(View v) {
            onClick(v, mIndex);
        }

        public abstract void onClick(View v, int index);
    }

    /**
     * Receives the image for one banner and, once a bitmap is present, builds a fading-in,
     * clickable ImageView and appends it to the partners layout.
     */
    private class BannerImageListener implements ImageLoader.ImageListener {

        private Banner mBanner;

        public BannerImageListener(Banner banner) {
            mBanner = banner;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean wasImmediate) {

            // Volley's ImageLoader can call onResponse first with a null bitmap when the image is
            // not cached, then again once it has loaded. Only the call that carries a bitmap adds
            // a view, and only while the screen is still open.
            if (imageContainer.getBitmap() != null && isAdded()) {

                // Show the new image.
                Animation animationFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

                ImageView imageView = new ImageView(getActivity());
                imageView.setAdjustViewBounds(true);
                imageView.setBackgroundResource(R.drawable.image_background);
                imageView.setImageBitmap(imageContainer.getBitmap());

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // 16 dp converted to pixels for the screen density; used as the left, right and
                // bottom margin so banners are inset and spaced apart.
                int padding = LayoutHelper.dpToPixels(16, getActivity());
                layoutParams.setMargins(padding, 0, padding, padding);
                imageView.setLayoutParams(layoutParams);

                imageView.startAnimation(animationFadeIn);

                imageView.setOnClickListener(new BannerClickListener(mBanner));

                layoutPartners.addView(imageView);
            }
        }

        /**
         * A failed image is skipped, so that banner gets no view.
         */
        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }
    }

    private class BannerClickListener implements View.OnClickListener {

        private Banner mBanner;

        public BannerClickListener(Banner banner) {
            mBanner = banner;
        }

        @Override
        public void onClick(View v) {

            String url = mBanner.getLink();

            // Links that URLUtil does not accept as valid are ignored, and the click does nothing.
            if (URLUtil.isValidUrl(url)) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        }
    }
}
