/*
 * Builds the personal dashboard screen and keeps it in step with stored moves. onCreateView
 * injects dependencies from the host activity, inflates and binds the layout, and sets up the
 * toolbar controller, including a darkened background bitmap. onViewCreated builds the move list.
 * onResume then wires the insight pager, starts the move service, prunes and syncs, and reloads
 * headers through onChanged. onChanged swaps in the stored headers on the UI thread and rebuilds
 * the list adapter and the category pager, whose page selection filters the list by activity id,
 * while updateListHeight sizes the list to its content and toggles the empty text and the More
 * button.
 */
package com.selrozo.movescount.mainview.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.adapter.ActivityPagerAdapter;
import com.selrozo.movescount.adapter.MoveHistoryAdapter;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.controller.ToolbarController;
import com.selrozo.movescount.controller.ToolbarStateListener;
import com.selrozo.movescount.dagger.ComponentSource;
import com.selrozo.movescount.format.MetricFormatter;
import com.selrozo.movescount.mainview.activity.MoveDetailsActivity;
import com.selrozo.movescount.mainview.activity.MoveListActivity;
import com.selrozo.movescount.mainview.activity.WatchActivity;
import com.selrozo.movescount.manager.WatchDevice;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.WatchState;
import com.selrozo.movescount.manualmove.activity.ManualMoveActivity;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.recordmove.activity.RecordMoveActivity;
import com.selrozo.movescount.service.MoveService;
import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.storage.ProfileSync;
import com.selrozo.movescount.storage.StorageContext;
import com.selrozo.movescount.storage.StorageTable;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.view.InsightPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import rx.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Me view: toolbar with profile and background image, insight pager, and the move history list
 * with its category pager. As a StorageTable.ChangeListener it reloads the list through
 * onChanged, but only between onResume and onPause, where it is added and removed.
 */
public class MeFragment extends Fragment implements StorageTable.ChangeListener {
    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbarLayout;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Supplies the username shown, upper-cased, as the collapsing toolbar title on every resume.
     */
    @Inject
    UserProfile userSession;

    @Inject
    ToolbarController toolbarController;

    @Inject
    ProfileSync profileSync;

    /**
     * Source of the headers read in onChanged and the table this fragment listens to while
     * resumed.
     */
    @Inject
    MoveRepository moveHeaderStore;

    /**
     * Asked on each resume to prune watches that are no longer paired.
     */
    @Inject
    WatchList watchSyncManager;

    @Inject
    MetricFormatter headerFormatter;

    @Inject
    ActivityHelper activityHelper;

    @Inject
    StorageContext storageContext;

    /**
     * Shared insight adapter: it is given the pager and the current list adapter, and onPause
     * pauses the presenters of its attached elements.
     */
    @Inject
    InsightPagerAdapter insightPagerAdapter;

    /**
     * Looked up in onCreateView; it is hidden whenever the insight adapter has one page or fewer.
     */
    @Nullable
    private CirclePageIndicator pageIndicator;

    /**
     * Replaced as a whole by onChanged; it starts empty, so the first setupMoveList from
     * onViewCreated shows the no-moves text until headers arrive.
     */
    @NonNull
    private List<MoveHeader> moveHeaders = new ArrayList<>();

    /**
     * Recreated by every setupMoveList, so any category filter applied to the old adapter is
     * dropped when the list is rebuilt.
     */
    @Nullable
    MoveHistoryAdapter moveListAdapter = null;

    /**
     * Read by the More button and the category page listener; setupMoveList builds it in
     * onViewCreated, before either can fire.
     */
    @Nullable
    ActivityPagerAdapter categoryPagerAdapter = null;

    /**
     * Kept across pauses so onResume can read the old page position before attaching the adapter
     * again.
     */
    @Nullable
    private ViewPager insightPager = null;

    /**
     * Created in onCreate and registered only between onResume and onPause, for the local
     * "refresh_move_headers" broadcast.
     */
    private BroadcastReceiver refreshReceiver;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the options menu callbacks below are never called for this fragment.
        setHasOptionsMenu(true);

        refreshReceiver = new
                BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // On a refresh broadcast only the member is reloaded; the header list
                        // itself is refreshed through the change listener.
                        profileSync.loadMember();
                    }
                };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        FragmentActivity activity = getActivity();
        // Injection has to come first because every @Inject field is used below; a host that is
        // not a ComponentSource is rejected with IllegalArgumentException.
        if (activity instanceof ComponentSource) {
            ((ComponentSource)activity).get().inject(this);
        } else {
            throw new IllegalArgumentException("Parent Activity does not implement ActivityComponentHolder!");
        }

        View topLayout;
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            topLayout = inflater.inflate(R.layout.fragment_new_me_view, container, false);
            // Binds collapsingToolbarLayout and toolbar; if inflating or binding fails, the stack
            // trace is printed and the same exception is rethrown.
            ButterKnife.bind(this, topLayout);
        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder s = new StringBuilder();
            s.append("inflate failed: ");
            s.append(e.getMessage());
            throw e;
        }

        ToolbarController controller = toolbarController;
        // Binds the controller's own views from inside the collapsing toolbar layout, so
        // controller.toolbar and the image views exist for the steps that follow.
        ButterKnife.bind(controller, collapsingToolbarLayout);
        controller.toolbar.setContentInsetStartWithNavigation(0);
        // Any earlier subscription is dropped first, so recreating the view does not leave two
        // listeners on the connection state.
        if (controller.subscription != null) {
            controller.subscription.unsubscribe();
        }
        // State changes are delivered to ToolbarStateListener on the main thread, and the current
        // state is also read at once so the watch icon is right before the first emission.
        controller.subscription = controller.connectionStateProvider.observeState()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ToolbarStateListener(controller));
        controller.watchState = controller.connectionStateProvider.getState();
        // Forces onPrepareOptionsMenu to run again and pick the watch icon from the state just
        // read.
        controller.activity.invalidateOptionsMenu();
        controller.profileImageResource.loadProfileImageInto(controller.toolbar.getContext(), controller.profileImageView, 8);

        // Toolbar background: the stored image, else the default one, darkened by an overlay colour
        File imagesDir = new File(controller.storageContext.context.getFilesDir(), "images");
        // The stored background lives at files/images/background; decodeFile returns null when
        // that file is missing or cannot be decoded, which selects the bundled photo instead.
        File backgroundFile = new File(imagesDir, "background");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap background = BitmapFactory.decodeFile(backgroundFile.getAbsolutePath(), options);
        if (background == null) {
            background = BitmapFactory.decodeResource(controller.activity.getResources(), R.drawable.photo_me_background);
        }
        // A mutable copy is made because a Canvas can only draw into a mutable bitmap, and decoded
        // bitmaps need not be mutable.
        Bitmap overlaidBackground = background.copy(background.getConfig(), true);
        Canvas canvas = new Canvas(overlaidBackground);
        Paint overlayPaint = new Paint();
        overlayPaint.setColor(ContextCompat.getColor(controller.activity, R.color.toolbar_backgound_image_overlay));
        // Fills the whole bitmap with the overlay colour; how strongly it darkens the photo
        // depends on that colour's alpha.
        canvas.drawRect(canvas.getClipBounds(), overlayPaint);
        controller.toolbarBgImage.setImageBitmap(overlaidBackground);

        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        //  Add functionality to "More >" option for workout list
        Button listMoreButton = (Button) topLayout.findViewById(R.id.button_more);
        listMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category pager is read at click time, so the list activity is filtered by
                // the activity id of the category page showing when More is tapped.
                ViewPager pl = (ViewPager) getView().findViewById(R.id.moves_category_selector);

                final Intent moveListActivityIntent = new Intent(getActivity(), MoveListActivity.class);
                moveListActivityIntent.putExtra("activityFilterId", categoryPagerAdapter.getActivityId(pl.getCurrentItem()));
                startActivity(moveListActivityIntent);
            }
        });

        // The indicator may be absent from the layout, so later code checks it for null.
        pageIndicator = (CirclePageIndicator) topLayout.findViewById(R.id.insight_element_pager_indicator);

        return topLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupMoveList looks views up through getView(), which is only non-null once onCreateView
        // has returned.
        setupMoveList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_new_main_view, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        ToolbarController controller = toolbarController;
        MenuItem watchItem = menu.findItem(R.id.action_watch);
        WatchDevice device = controller.watchManager.getCurrentWatch();
        // Icons are tried in order: a sync failure first, then the states of a paired watch, and
        // last the add icon when there is no watch or it is not paired. For example, a paired
        // watch that is connected and whose syncState is NOT_SYNCING gets the connected icon.
        if (controller.connectionState != null && controller.connectionState.current.currentTask == WatchState.CurrentTask.SYNCING && device != null
                && device.lastSyncResultCode != SelrozoDeviceServiceWrapper.SyncResultCode.SYNC_RESULT_OK) {
            watchItem.setIcon(R.drawable.watch_icon_watchfailed);
        } else if (device != null && controller.pairingManager.getDevicePairingState(device) != WatchState.PairingState.NOT_PAIRED) {
            if (!controller.watchState.isConnected()) {
                watchItem.setIcon(R.drawable.watch_icon_not_connected);
            } else if (controller.watchState.syncState != WatchState.SyncState.NOT_SYNCING) {
                watchItem.setIcon(R.drawable.watch_icon_syncing);
            } else if (controller.watchState.isConnected()) {
                watchItem.setIcon(R.drawable.watch_icon_connected);
            } else {
                watchItem.setIcon(R.drawable.watch_icon_failed);
            }
        } else {
            watchItem.setIcon(R.drawable.watch_icon_add);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ToolbarController controller = toolbarController;
        switch (item.getItemId()) {
            // Each known item launches its activity from the controller's activity, and any other
            // id shows a toast; true is returned for every item, so no other handler receives it.
            case R.id.action_watch: {
                Intent intent = new Intent(controller.activity, WatchActivity.class);
                controller.activity.startActivity(intent);
                break;
            }
            case R.id.add_move_manually: {
                Intent intent = new Intent(controller.activity, ManualMoveActivity.class);
                controller.activity.startActivity(intent);
                break;
            }
            case R.id.record_with_app: {
                Intent intent = new Intent(controller.activity, RecordMoveActivity.class);
                controller.activity.startActivity(intent);
                break;
            }
            default:
                Toast.makeText(controller.activity, "Sorry!! This feature has not yet been implemented", Toast.LENGTH_LONG).show();
                break;
        }
        return true;
    }

    @Override
    public void onResume() {

        super.onResume();

        // toUpperCase() with no argument uses the device's default locale.
        collapsingToolbarLayout.setTitle(userSession.getUsername().toUpperCase());

        // The event is logged only when the user visible hint is true, so a fragment resumed while
        // hidden in a pager is not counted.
        if (getUserVisibleHint()) {
            Analytics.logEvent("Did navigate to MeView");
        }

        // The old page is read before the adapter is set again below and is restored through
        // mapPosition; on the first resume it stays 0.
        int previousInsightPagerPosition = 0;
        if (insightPager != null) {
            previousInsightPagerPosition = insightPager.getCurrentItem();
        }

        insightPager = (ViewPager) getView().findViewById(R.id.insightElementPager);

        // Keeps two insight pages on each side of the current one alive.
        insightPager.setOffscreenPageLimit(2);
        insightPagerAdapter.pager = insightPager;
        insightPagerAdapter.updateAdapter(moveListAdapter);

        if (insightPager != null) {
            insightPager.setAdapter(insightPagerAdapter);
            // Removing before adding keeps repeated resumes from stacking the same listener.
            insightPager.removeOnPageChangeListener(insightPagerAdapter);
            insightPager.addOnPageChangeListener(insightPagerAdapter);
            if (pageIndicator != null) {
                pageIndicator.setViewPager(insightPager);
                pageIndicator.setVisibility(insightPagerAdapter.getCount() <= 1 ? View.GONE : View.VISIBLE);
            }

            // onPageSelected is also called directly, so the adapter handles the restored page
            // even when setCurrentItem reports no change.
            int position = insightPagerAdapter.mapPosition(previousInsightPagerPosition);
            insightPager.setCurrentItem(position);
            insightPagerAdapter.onPageSelected(position);
        }

        moveHeaderStore.addChangeListener(this);

        // Paired with the unregister in onPause.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("refresh_move_headers"));

        final Intent moveServiceIntent = new Intent(getActivity().getApplicationContext(), MoveService.class);
        // Called on every resume; starting a service that is already running only delivers another
        // start command to it.
        getActivity().startService(moveServiceIntent);
        watchSyncManager.pruneUnpairedWatches();
        profileSync.syncProfile();
        // Changes made while paused were not heard by the listener, so the headers are reloaded
        // now.
        onChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);

        // Only presenters whose holder is currently attached are paused.
        for (InsightPagerAdapter.InsightElementHolder holder : insightPagerAdapter.elements.values()) {
            if (holder.attached) {
                holder.presenter.onPause();
            }
        }

        moveHeaderStore.removeChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the subscription made in onCreateView.
        toolbarController.subscription.unsubscribe();
    }

    @Override
    public final void onChanged() {
        // The headers are read on the calling thread, and only the view update is posted to the UI
        // thread.
        final List<MoveHeader> headers = moveHeaderStore.getStoredHeaders();

        try {
            // If the fragment is detached, getActivity() returns null; the exception that follows
            // is caught and printed, and the list is not updated.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // getView() is null once the view has been destroyed, and then the posted
                    // update does nothing.
                    if (getView() != null) {
                        ScrollView scroll = ((ScrollView) getView().findViewById(R.id.me_scrollview));
                        // The scroll view stays disabled while setupMoveList replaces the adapter
                        // and pager, and is enabled again afterwards.
                        scroll.setEnabled(false);
                        moveHeaders = headers;
                        setupMoveList();
                        scroll.setEnabled(true);
                    }
                }
            });
        } catch (Exception e) {
            e.toString();
            e.printStackTrace();
        }
    }

    private void setupMoveList() {



        // The limit of 10 matches the check in updateListHeight, which shows the More button only
        // when there are more than 10 headers.
        moveListAdapter = new MoveHistoryAdapter(getActivity(), headerFormatter, moveHeaders, 10);

        // Re-sizes the list whenever the adapter's data changes, for example after a category
        // filter finishes.
        moveListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateListHeight();
            }
        });
        ListView myList = (ListView) getView().findViewById(R.id.moves_list);
        myList.setAdapter(moveListAdapter);
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MoveHeader header = moveListAdapter.getHeader(position);
                if (header != null) {
                    Intent intent = new Intent(getActivity(), MoveDetailsActivity.class);
                    // The details activity gets the header id as a string under the key "localId".
                    intent.putExtra("localId", header.getId().toString());
                    startActivity(intent);
                }
            }
        });

        updateListHeight();

        // Setup activity pager for a new list
        if (moveHeaders != null) {
            final int viewDpiFixWidth = 120;
            // 120 dp is turned into pixels with the system density; at density 2.0 that is 240 px,
            // and the negative margin lets neighbouring category pages overlap onto the current
            // one.
            final int viewMarginWidthPx = (int) (viewDpiFixWidth * Resources.getSystem().getDisplayMetrics().density);
            final ViewPager categoryPager = (ViewPager) getView().findViewById(R.id.moves_category_selector);
            categoryPager.setPageMargin(-viewMarginWidthPx);
            categoryPager.setOffscreenPageLimit(2);

            // Collects distinct activity ids in the order they first appear; headers with
            // ActivityID 3, 5, 3 give ["3", "5"].
            ArrayList<String> activityIds = new ArrayList<>();
            for (MoveHeader header : moveHeaders) {
                String activityId = Integer.toString(header.ActivityID);
                if (!activityIds.contains(activityId)) {
                    activityIds.add(activityId);
                }
            }

            categoryPagerAdapter = new ActivityPagerAdapter(getActivity(), activityHelper, activityIds);
            categoryPager.setAdapter(categoryPagerAdapter);
            // setOnPageChangeListener replaces the previous listener, so rebuilding the pager on
            // every onChanged does not add up listeners.
            categoryPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    String inputStringCurrent = categoryPagerAdapter.getActivityId(position);
                    String inputStringNext = categoryPagerAdapter.getActivityId(position + 1);
                }

                @Override
                public void onPageSelected(int position) {
                    // Choosing a category filters the list by that page's activity id;
                    // Filter.filter works asynchronously, and the data-set observer re-sizes the
                    // list when the result is published.
                    String activityId = categoryPagerAdapter.getActivityId(position);
                    moveListAdapter.getFilter().filter(activityId);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

            });
        }

        // Passes the new list adapter to the insight pages and updates the indicator to match
        // their count.
        if (getView() != null && insightPagerAdapter != null) {
            insightPagerAdapter.updateAdapter(moveListAdapter);
            pageIndicator.setVisibility(insightPagerAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        }


    }

    private void updateListHeight() {

        // Show or hide the view that indicates that there are no moves to show on the me view
        TextView noMovesText = ((TextView) getView().findViewById(R.id.me_no_moves_text));
        // Counts every stored header, not only those left by the current filter.
        noMovesText.setVisibility(moveHeaders.size() == 0 ? View.VISIBLE : View.GONE);

        // For example, 11 headers with category page 0 selected show the More button, while page
        // 1, or only 10 headers, hides it.
        ViewPager pl = (ViewPager) getView().findViewById(R.id.moves_category_selector);
        Button listMoreButton = (Button) getView().findViewById(R.id.button_more);

        // Display move list "More >" button if enough workouts exist AND the first category page is selected
        listMoreButton.setVisibility(moveHeaders.size() > 10 && pl.getCurrentItem() == 0 ? View.VISIBLE : View.GONE);

        // Size the list to its full content height so that it works inside the ScrollView
        ListView myList = (ListView) getView().findViewById(R.id.moves_list);

        // The list has no adapter before the first setupMoveList, so sizing stops here in that
        // case.
        MoveHistoryAdapter listAdapter = (MoveHistoryAdapter) myList.getAdapter();

        if (listAdapter == null) {
            // pre-condition
            return;
        }
        // Sizing is skipped unless the adapter has a limit set.
        if (listAdapter.limit == null) {
            // pre-condition
            return;
        }

        if (listAdapter.getCount() != 0) {
            // Only the first row is measured, with an unspecified spec, and its height is
            // multiplied by the row count. For example, 72 px rows × 10, plus 8 + 8 px padding,
            // plus 9 dividers of 1 px gives 745 px.
            View listItem = listAdapter.getView(0, null, myList);
            listItem.measure(0, 0);
            int totalHeight = listItem.getMeasuredHeight() * listAdapter.getCount();
            totalHeight += myList.getListPaddingTop() + myList.getListPaddingBottom();

            int dividerHeight = myList.getDividerHeight();
            if (dividerHeight > 0) {
                totalHeight += dividerHeight * (listAdapter.getCount() - 1);
            }

            Rect hitRect = new Rect();
            // The height of the list currently visible on screen, or 0 if none of it is visible;
            // the list is never set smaller than this.
            int listViewVisible = myList.getGlobalVisibleRect(hitRect) ? hitRect.bottom - hitRect.top : 0;

            if (totalHeight < listViewVisible) {
                totalHeight = listViewVisible;
            }


            ViewGroup.LayoutParams params = myList.getLayoutParams();
            params.height = totalHeight;
            // Sets the computed height on the list's layout params and requests a new layout so
            // the ScrollView shows every row.
            myList.setLayoutParams(params);
            myList.requestLayout();
            insightPager.requestFocus();
        }
    }



}
