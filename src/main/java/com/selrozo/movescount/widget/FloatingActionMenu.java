/*
 * A frame layout that shows the user's known watches and an add-watch row, and opens AmbitActivity
 * for a watch picked from the list. Each constructor inflates the layout and fills it at once
 * through initViews and populateMenu. populateMenu builds a WatchListAdapter from the injected
 * watch manager, preferences and account controller. Whether the menu is open lives in one static
 * flag shared by every instance. MenuAnimationListener flips that flag and notifies the listeners
 * registered here through addListener.
 */
package com.selrozo.movescount.widget;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selrozo.movescount.adapter.WatchListAdapter;
import com.selrozo.movescount.activity.AmbitActivity;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.controller.AccountController;
import com.selrozo.movescount.dagger.ActivityInjector;
import com.selrozo.movescount.dagger.InjectableFrameLayout;
import com.selrozo.movescount.manager.DeviceInfo;
import com.selrozo.movescount.manager.DeviceManager;
import com.selrozo.movescount.manager.TrackingSettings.MenuSettings;
import com.selrozo.movescount.storage.PreferenceStorage;

import java.util.ArrayList;
import java.util.List;

public class FloatingActionMenu extends InjectableFrameLayout implements WatchListAdapter.WatchSelectionListener {

    /**
     * Static, so one value covers all menus. setVisible writes it, isMenuOpen reads it, and
     * MenuAnimationListener flips it at each animation start.
     */
    static boolean menuOpenState = false;

    PreferenceStorage preferences;
    DeviceManager watchManager;
    AccountController controller;

    public MenuSettings settings;
    public View floatingMenuBackground = null;

    public View scrollView;
    private ListView knownWatchesList;
    private View addWatchLayout;

    public Fragment fragment;
    /**
     * Package-private so MenuAnimationListener can iterate it. Listeners are called in the order
     * they were added, and one added twice is called twice.
     */
    final List<MenuStateListener> listeners = new ArrayList<MenuStateListener>();

    public FloatingActionMenu(final Context context) {
        super(context);
        initViews();
    }

    public FloatingActionMenu(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FloatingActionMenu(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(21)
    public FloatingActionMenu(final Context context, final AttributeSet attrs, final int defStyleAttr,
            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    @Override
    protected final void injectDependencies(final ActivityInjector injector) {
        injector.inject(this);
    }

    @Override
    public final void onWatchSelected(final DeviceInfo watch) {
        final Intent intent = new Intent(fragment.getActivity(), AmbitActivity.class);
        intent.putExtra("selected_watch_address", watch.getAddress());
        fragment.startActivity(intent);
    }

    public final void addListener(final MenuStateListener listener) {
        listeners.add(listener);
    }

    /**
     * Runs from every constructor through initViews, so watchManager must already be set at that
     * point. Each call installs a fresh adapter.
     */
    public final void populateMenu() {
        final Resources resources = getResources();

        final WatchListAdapter newAdapter =
                new WatchListAdapter(this.getContext(), watchManager, preferences, controller);
        newAdapter.watchSelectionListener = this;
        // The add-watch row is hidden once the manager reports the watch limit, so it only shows
        // while another watch can still be added.
        if (watchManager.isWatchLimitReached()) {
            addWatchLayout.setVisibility(View.GONE);
        } else {
            addWatchLayout.setVisibility(View.VISIBLE);
        }
        knownWatchesList.setAdapter(newAdapter);
        // 320 dp converted to pixels for the screen density; at density 2.0 this is 640 px, so
        // three watches give a minimum height of 1920 px and zero watches give 0.
        int knownWatchHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320.0F,
                resources.getDisplayMetrics());
        knownWatchesList.setMinimumHeight(knownWatchHeight * watchManager.getWatchCount());
        // After the minimum, an explicit layout height is also set from the measured rows.
        setListViewHeightBasedOnItems(knownWatchesList);
    }

    /**
     * Sums the measured height of every row plus the dividers between them. With 3 rows of 100 px
     * and a 2 px divider the height is 300 + 2·2 = 304. With no adapter the height is left as it
     * was. The list must already have layout params.
     */
    private static void setListViewHeightBasedOnItems(final ListView listView) {
        final ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            final int numberOfItems = listAdapter.getCount();
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                final View item = listAdapter.getView(itemPos, null, listView);
                // A zero measure spec means UNSPECIFIED in both directions, so each row reports
                // its natural height.
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }
            // max(0, …) keeps an empty list from getting a negative divider total.
            final int totalDividersHeight = listView.getDividerHeight() * Math.max(0, numberOfItems - 1);
            final ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.meview_actionmenu, this);
        addWatchLayout = findViewById(R.id.layout_add_new_watch);
        knownWatchesList = (ListView) findViewById(R.id.list_known_watches);
        floatingMenuBackground = findViewById(R.id.floating_menu_background);
        scrollView = findViewById(R.id.scrollview_action_menu);

        populateMenu();
    }

    public void setFragment(final Fragment frg) {
        fragment = frg;
    }

    /**
     * Sets only the shared static flag, for every instance. The view's actual visibility is left
     * untouched.
     */
    public void setVisible(final boolean state) {
        FloatingActionMenu.menuOpenState = state;
    }

    public static boolean isMenuOpen() {
        return menuOpenState;
    }

    public interface MenuStateListener {
        void onMenuStateChanged(final boolean isOpen);
    }

}
