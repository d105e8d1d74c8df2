/*
 * Shows one custom sport mode's displays in a swipeable pager with a dot indicator. The mode is
 * looked up by id in the host AmbitSportModesActivity's device settings. Each page change runs
 * onDisplaySelected, which sets the "Display n/m" title and shows or hides the heart-rate-sensor
 * notice for that page. refreshPager rebuilds the pager from the mode's current display list and
 * keeps the current page. onResume runs it each time the fragment returns. The settings menu item
 * passes the mode id to the host through SportModeListener.
 */
package com.selrozo.movescount.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrozo.movescount.activity.AmbitSportModesActivity;
import com.selrozo.movescount.activity.BaseActivity;
import com.selrozo.movescount.adapter.SportModePagerAdapter;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.dagger.InjectableFragment;
import com.selrozo.movescount.fragment.SportModesListFragment.SportModeListener;
import com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory;
import com.selrozo.movescount.model.UserDeviceCustomMode;
import com.selrozo.movescount.model.UserDeviceDisplay;
import com.selrozo.movescount.view.SelrozoTextView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public final class SportModeDetailsFragment extends InjectableFragment {
    private SportModeListener listener;
    private UserDeviceCustomMode customMode;
    private SportModePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private CirclePageIndicator indicator = null;
    private TextView requiresHrText;
    /**
     * Only the id travels in the arguments; the mode object itself is looked up again from the
     * activity in onCreate.
     */
    private Integer sportModeId;
    com.selrozo.movescount.manager.WatchList watchList;
    private SelrozoTextView titleText;

    public static SportModeDetailsFragment newInstance(final UserDeviceCustomMode customMode) {
        SportModeDetailsFragment fragment = new SportModeDetailsFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("sport_mode_id", customMode.CustomModeID);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    protected void inject(final AppComponent2 component) {
        component.inject(this);
    }

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.sportModeId = getArguments().getInt("sport_mode_id");
        }

        if (this.getActivity() != null) {
            // Assumes the host is an AmbitSportModesActivity; customMode stays null when no
            // activity is attached, and onCreateView then dereferences it.
            this.customMode = ((AmbitSportModesActivity) this.getActivity()).userDevice.Settings.getCustomMode(this.sportModeId);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sport_mode_details, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.sport_mode_displays_viewpager);

        List<UserDeviceDisplay> displays = this.customMode.Displays;
        // The adapter gets the current watch's capability info and the mode's display list;
        // refreshPager later replaces that list in place.
        pagerAdapter = new SportModePagerAdapter(getChildFragmentManager(), watchList.getCurrentCapabilityInfo(), displays, this.customMode);
        viewPager.setAdapter(pagerAdapter);

        indicator = (CirclePageIndicator) view.findViewById(R.id.sport_mode_displays_indicator);
        indicator.setViewPager(viewPager);

        titleText = (SelrozoTextView) view.findViewById(R.id.view_pager_title);
        requiresHrText = (TextView) view.findViewById(R.id.text_view_requires_hr_sensor);
        // Runs once for the first page, so the title and the sensor notice are set before any
        // swipe.
        onDisplaySelected(0);

        return view;
    }

    /**
     * Update view pager title indicating currently selected sport mode display.
     *
     * @param position selected pager item position
     */
    public void onDisplaySelected(int position) {
        // update view pager title

        int displayNumber = position + 1; // position starts from 0

        // The title is set only after the views and the adapter exist and the mode has a display
        // list.
        if (titleText != null && pagerAdapter != null && customMode.Displays != null) {
            String titleTextContent = "";
            String displayString = getResources().getString(R.string.sport_mode_display);

            // True when the mode already has as many displays as the current watch's page count.
            boolean atMostDisplays = customMode.Displays.size() == SportModePagerAdapter.getPageCount(
                    DeviceCapabilityFactory.createCapabilityInfo(watchList.getCurrentName()));

            if (!atMostDisplays && displayNumber <= customMode.Displays.size() && !customMode.Displays.isEmpty()) {
                // Here the last pager item is left out of the total. Example: with getCount() 4
                // and 3 displays, position 1 gives "Display 2/3".
                titleTextContent = String.format(displayString + " %d/%d", displayNumber, pagerAdapter.getCount() - 1);
            } else if (atMostDisplays) {
                // Full mode: the total is getCount() itself, e.g. "Display 2/8" for position 1
                // when getCount() is 8.
                titleTextContent = String.format(displayString + " %d/%d", displayNumber, pagerAdapter.getCount());
            }

            // Example: with getCount() 4 and not full, position 3 gives displayNumber 4, which is
            // at least 4, so the title shows the new-display string.
            if (displayNumber >= pagerAdapter.getCount() && !atMostDisplays) {
                titleTextContent = getResources().getString(R.string.sport_mode_new_display);
            } else {
                String prefix = getResources().getString(R.string.sport_mode_display);
                String content = String.format(prefix + " %d/%d", displayNumber, pagerAdapter.getCount() - 1);
                titleText.setText(content);
            }

            // This is the last write to titleText, so its value is the one shown; it stays empty
            // when no branch above set it.
            titleText.setText(titleTextContent);
        }

        // update if selected page requires external HR belt:

        boolean isHrRequired = position < this.customMode.Displays.size() &&
                this.customMode.Displays.get(position).requiresHRBeltInUserDevice(this.watchList.getCurrentCapabilityInfo(),
                        this.customMode.ActivityID);

        // The notice shows only for a page backed by a real display that needs the belt on this
        // watch. Positions past the display list, such as a new-display page, always hide it.
        requiresHrText.setVisibility(isHrRequired ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            Analytics.logEvent("Did navigate to SportModeScreensView");
        }
        // Rebuild the pager first so the title and the notice below reflect any displays changed
        // while the fragment was away.
        refreshPager();
        onDisplaySelected(viewPager.getCurrentItem());
        updateTitle();
    }

    /**
     * Uses the mode's name as the title, unlike the add screen, which uses a fixed string
     * resource.
     */
    public void updateTitle() {
        ((BaseActivity) getActivity()).setTitleText(this.customMode.Name);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (SportModeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SportModeListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Do not create options menu if view is not visible to user
        if (this.getUserVisibleHint()) {
            this.getActivity().invalidateOptionsMenu();
            inflater.inflate(R.menu.menu_sport_mode_details, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (!this.getUserVisibleHint()) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            // Handle item selection
            case R.id.action_sport_mode_settings:
                // Clearing the hint stops this fragment from handling menu items while the
                // settings screen is on top.
                setUserVisibleHint(false);
                listener.onSportModeIdSelected(customMode.CustomModeID);
                return true;

            case android.R.id.home:
                this.getActivity().invalidateOptionsMenu();
                getActivity().onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called when the fragment is on top again: shows the mode's current displays and name.
     */
    public void refresh() {
        refreshPager();
        updateTitle();
    }

    public void refreshPager() {
        // using setCurrentItem() to restore viewpager to previous display
        int currentPagerItem = viewPager.getCurrentItem();

        List<UserDeviceDisplay> displays = this.customMode.Displays;
        // Swaps the adapter's list in place; calling setAdapter again makes the pager rebuild its
        // pages from that list.
        pagerAdapter.displays = displays;
        viewPager.setAdapter(pagerAdapter);

        // setAdapter jumps back to the first page, so the saved index is restored without
        // animation.
        viewPager.setCurrentItem(currentPagerItem, false);

        // The indicator is bound again to the new adapter, and the page listener goes through the
        // indicator, which forwards page changes.
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                onDisplaySelected(position);
            }
        });

        onDisplaySelected(viewPager.getCurrentItem()); // update current display info
    }
}
