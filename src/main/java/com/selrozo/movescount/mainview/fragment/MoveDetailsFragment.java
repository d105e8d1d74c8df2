/*
 * Builds a detail screen for one stored move, located by the "localId" argument. createContentView
 * injects dependencies and reads the header, track and samples from the move repository. It then
 * fills the summary grid, the header photo or activity glyph, the three-column media grid and the
 * move graphs; the graphs are built on a background task. The map controller, points of interest,
 * media resources and catch items arrive later through callbacks, and each callback checks the
 * destroyed flag before it touches views. Edits made in child activities come back through
 * onActivityResult, which saves them with updateHeader and starts MoveService. Expanding the map
 * moves mapRoot out of its placeholder and into the window's root FrameLayout, and collapsing it
 * moves mapRoot back.
 */
package com.selrozo.movescount.mainview.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.activity.DramaActivity;
import com.selrozo.movescount.activity.FeelingSelectorActivity;
import com.selrozo.movescount.activity.MoveDescriptionEditorActivity;
import com.selrozo.movescount.activity.PreviewActivity;
import com.selrozo.movescount.adapter.MoveDetailsListAdapter;
import com.selrozo.movescount.adapter.MoveGraphPageAdapter;
import com.selrozo.movescount.adapter.MoveMediaAdapter;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.ComponentSource;
import com.selrozo.movescount.format.FormattedValue;
import com.selrozo.movescount.format.MetricFormatter;
import com.selrozo.movescount.mainview.adapter.MoveDetailsAdapter;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.maps.AbstractMapController;
import com.selrozo.movescount.maps.GeoPoint;
import com.selrozo.movescount.maps.MapCameraState;
import com.selrozo.movescount.maps.MapHost;
import com.selrozo.movescount.maps.MapViewProvider;
import com.selrozo.movescount.maps.MarkerData;
import com.selrozo.movescount.maps.PolylineData;
import com.selrozo.movescount.model.ActivitiesSpecification;
import com.selrozo.movescount.model.CatchItem;
import com.selrozo.movescount.model.MediaData;
import com.selrozo.movescount.model.MediaLocal;
import com.selrozo.movescount.model.MediaResource;
import com.selrozo.movescount.model.MetricTypes.MetricType;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.model.MoveMark;
import com.selrozo.movescount.model.MoveSamples;
import com.selrozo.movescount.model.MoveTrack;
import com.selrozo.movescount.model.MoveTrackPoint;
import com.selrozo.movescount.model.OnCatchItemsReadyCallback;
import com.selrozo.movescount.model.OnMoveMarksReadyCallback;
import com.selrozo.movescount.model.OnMoveMediaResourcesReadyCallback;
import com.selrozo.movescount.model.OnMovePOIsReadyCallback;
import com.selrozo.movescount.model.PointOfInterest;
import com.selrozo.movescount.service.MoveService;
import com.selrozo.movescount.storage.MediaRepository;
import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.storage.MoveStorage;
import com.selrozo.movescount.storage.RecordState;
import com.selrozo.movescount.storage.StorageTable;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.storage.util.StorageId;
import com.selrozo.movescount.util.ActivitiesManifest;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.BitmapUtils;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.util.HeatmapsManifest;
import com.selrozo.movescount.util.If;
import com.selrozo.movescount.util.JSONHelper;
import com.selrozo.movescount.util.MapsHelper;
import com.selrozo.movescount.util.Range;
import com.selrozo.movescount.util.SelrozoFormatter;
import com.selrozo.movescount.view.FadingScrollView;
import com.selrozo.movescount.view.GlyphIcon;
import com.selrozo.movescount.view.MoveGraph;
import com.selrozo.movescount.view.SelrozoViewPager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Detail screen for one move: summary, media grid, map with route and POIs, graphs. The host must
 * implement MoveDetailsListener and ComponentSource. Storage changes reach onChanged only
 * while the fragment is resumed.
 */
public class MoveDetailsFragment extends ProgressOverlayFragment implements AbstractMapController.MapTapListener, MapHost.ControllerCallback, OnCatchItemsReadyCallback, OnMoveMarksReadyCallback, OnMoveMediaResourcesReadyCallback, OnMovePOIsReadyCallback, StorageTable.ChangeListener {
    /**
     * Filled by the component's inject call in createContentView, so it is null before the view is
     * first built. onDestroyView sets it back to null, which is why the delete dialog checks it
     * before use. reloadMove, onChanged and setLocationClicked read it without a check.
     */
    MoveRepository moveStorage;
    /**
     * Supplies the media list for the current move's id in loadMediaResources, and that list
     * becomes the media field.
     */
    MediaRepository mediaStorage;

    
    /**
     * Its member id is compared with the move header's MemberID to decide isOwnMove, and isOwnMove
     * controls sharing, photo adding, the location menu item and the extra grid cell.
     */
    UserProfile userSession;
    
    RequestHelper requestHelper;

    
    /**
     * Creates the MapHost whose fragment is added under the "map" tag in onActivityCreated.
     */
    MapViewProvider mapFactory;
    
    /**
     * Only its x86 platform check is used, and a true result hides the movie button.
     */
    DeviceInfo deviceInfo;

    
    /**
     * Read once in createContentView for "drama_service_supported", defaulting to false, which
     * sets movieSupported.
     */
    SharedPreferences preferences;

    
    /**
     * Looks up activity names, colors, marker icons, summary metric lists, metric titles and graph
     * titles by activity id string, for the action bar, the map route, the summary grid and the
     * graph task.
     */
    ActivityHelper activityHelper;
    
    /**
     * Formats single values passed in directly, such as the dive temperature, a point's time and
     * its altitude. metricsFormatter, by contrast, reads its values off a MoveHeader.
     */
    SelrozoFormatter formatter;
    
    MetricFormatter metricsFormatter;

    
    /**
     * Returned by getContext in place of the framework context, and used by startMoveService.
     * onDestroyView does not clear it, so the delete dialog can still start the service after the
     * view is gone.
     */
    Context context;
    
    /**
     * Set in onAttach and again after injection, and cleared in onDestroyView. The grid's
     * add-photo cell and the "addPhotos" argument both call it.
     */
    MoveDetailsListener listener;

    /**
     * Holds the running MoveGraphLoadTask so that onDestroyView can cancel it.
     */
    private AsyncTask loadTask;
    /**
     * Inflated lazily by onTap and added to the window's root FrameLayout rather than to this
     * fragment's layout, so it also shows over the expanded map.
     */
    private View catchDetailsView;
    private AnimationSet catchAnimation;
    /**
     * The header shown on screen. reloadMove replaces it only with a stored header that is newer,
     * and edits write into it before saving.
     */
    private MoveHeader move;
    private MoveTrack track;
    private List<MediaData> media;
    /**
     * The list last handed to a grid adapter. updateMediaGrid compares media against it to decide
     * whether to rebuild the adapter; a null value forces a rebuild.
     */
    private List<MediaData> previousMedia;
    private MoveSamples samples;
    /**
     * Null until onReady delivers the controller, and null again after onDestroyView. Most map
     * calls check it first.
     */
    private AbstractMapController map;
    private List<PointOfInterest> pois;
    private StorageId moveId;
    private SelrozoViewPager graphPager;
    private MoveMediaAdapter mediaGridAdapter;
    private MoveGraphPageAdapter graphAdapter;
    /**
     * Markers keyed by point-of-interest name. A second point with the same name replaces the
     * first one's marker, so at most one marker per name stays on the map.
     */
    private final Map<String, MarkerData> overlays = new HashMap<>();
    private MarkerData heatmapOverlay;

    /**
     * Each field below is bound by ButterKnife.bind in createContentView, and the bindings are
     * valid only while that view exists.
     */
    @BindView(R.id.scroll_view)
    FadingScrollView fadingScrollView;

    @BindView(R.id.textView_selrozoMovie_not_available)
    TextView textViewSelrozoMovieNotAvailable;

    @BindView(R.id.selrozoMoveButton)
    Button selrozoMovieButton;

    @BindView(R.id.textViewDescription)
    TextView textViewDescription;

    @BindView(R.id.grid_view)
    GridView gridview;

    @BindView(R.id.imageView)
    ImageView headerImagePhoto;

    @BindView(R.id.glyphIcon)
    GlyphIcon headerImage;

    @BindView(R.id.gridmiddle)
    TextView itemView;

    @BindView(R.id.gridleft)
    TextView mainItemValue;

    @BindView(R.id.gridleftunit)
    TextView mainItemUnit;

    @BindView(R.id.grid_view_images)
    GridView gridViewImages;

    @BindView(R.id.move_details_edit_items)
    ListView moveDetailsEditItems;

    /**
     * mapRoot normally sits inside mapFrame; toggleFullScreenMap moves it between this frame and
     * the window root.
     */
    @BindView(R.id.placeholderMapFrame)
    ViewGroup mapFrame;

    @BindView(R.id.mapRoot)
    ViewGroup mapRoot;

    /**
     * Shown only while the map is expanded and showLocationControls is true. Clicking it runs
     * setLocationClicked.
     */
    @BindView(R.id.mapLocationControls)
    ViewGroup mapLocationControls;

    /**
     * Shown over the collapsed map while the move still lacks a start location.
     */
    @BindView(R.id.mapLocationOverlay)
    ViewGroup mapLocationOverlay;

    @BindView(R.id.waitSpinner)
    ProgressBar waitSpinner;

    /**
     * The no-argument constructor binds to the Looper of the thread that builds the fragment.
     * onPostExecute uses it for the 100 ms delayed fade of the progress overlay.
     */
    private Handler handler = new Handler();
    /**
     * Fallback map center. updateMapMarkers and onTap overwrite both coordinates with the move's
     * start position when it has one, and the new values stay for later calls.
     */
    private double defaultLatitude = 60.271908d;
    private double defaultLongitude = 24.972243d;
    /**
     * True while mapRoot is attached to the window root. It selects the branches in the options
     * menu, in onTap and in the Up handling.
     */
    public boolean mapExpanded = false;
    /**
     * Becomes true only when the show animation ends and false when the hide animation ends, so
     * while an animation runs it still holds the previous state.
     */
    boolean catchDetailsShown = false;
    private boolean isOwnMove;
    /**
     * Initialised to true when the move has no start location; the set-location menu item can also
     * switch it on. updateLocationControls turns it into visibility for the two location views.
     */
    private boolean showLocationControls = false;
    private boolean movieSupported;
    /**
     * Reset to false whenever a view is built and set to true in onDestroyView. Listeners,
     * callbacks and the graph task check it so they skip work on a torn-down view.
     */
    private boolean destroyed = false;

    /**
     * Returns the injected context, which is null until createContentView has run the injection.
     */
    @Override
    public Context getContext() {
        return this.context;
    }

    /**
     * Packs the move's local storage id and a one-shot "addPhotos" flag into the arguments.
     * onResume consumes the flag and then removes it.
     */
    public static MoveDetailsFragment newInstance(String localId, boolean addPhotos) {
        MoveDetailsFragment fragment = new MoveDetailsFragment();
        Bundle args = new Bundle();
        args.putString("localId", localId);
        args.putBoolean("addPhotos", addPhotos);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rethrows the cast failure with the host activity named in the message, so a host that does
     * not implement MoveDetailsListener fails at attach time.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (MoveDetailsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnBackgroundChangedListener");
        }
    }

    /**
     * The int argument is how many more photos may be added: onResume passes 8, and the media
     * grid's add cell passes 8 minus the count of Type 2 items, floored at 0.
     */
    public interface MoveDetailsListener {
        void onMoveHeaderUpdated(MoveHeader moveHeader, int i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new StringBuilder("onCreate() ").append(toString());
        // Needed for the framework to call onCreateOptionsMenu and onOptionsItemSelected on this
        // fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Requires the host to be a ComponentSource, and throws IllegalArgumentException otherwise.
     * Injection must come first because preferences, moveStorage and userSession are all read
     * right after it. reloadMove must run before loadMediaResources and the isOwnMove check,
     * because both read the move field.
     */
    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean z = true;
        new StringBuilder("onCreateView() ").append(toString());
        View view = inflater.inflate(R.layout.fragment_move_details, container, false);
        ButterKnife.bind(this, view);
        // Reset because the same fragment instance can build a new view after onDestroyView has
        // set it to true.
        this.destroyed = false;
        // Must stay in step with the divisor 3 in updateGridHeight, which sizes the grid by rows
        // of three.
        this.gridViewImages.setNumColumns(3);
        Activity activity = getActivity();
        if (activity instanceof ComponentSource) {
            ((ComponentSource) activity).get().inject(this);
            this.listener = (MoveDetailsListener) activity;
            this.movieSupported = this.preferences.getBoolean("drama_service_supported", false);
            if (getArguments() != null) {
                Bundle bundle = getArguments();
                this.moveId = new StorageId(bundle.getString("localId"));
                MoveStorage.MoveRecord moveRecord = this.moveStorage.getRecord(this.moveId);
                // With move still null, this takes the record's header whenever the record has
                // one.
                reloadMove();
                this.track = moveRecord.getTrack();
                this.samples = moveRecord.getSamples();
                // If getView() is still null at this point, the updateMediaGrid call inside
                // returns at once. The updateMediaGrid(view) call further down then fills the grid
                // using the inflated view.
                loadMediaResources();
                int memberID = this.userSession.getMemberId();
                // A missing MemberID counts as someone else's move, so sharing and photo adding
                // are off.
                this.isOwnMove = If.notNull(this.move.MemberID) && this.move.MemberID.intValue() == memberID;
                // showLocationControls becomes true exactly when the header lacks a start latitude
                // or longitude.
                this.showLocationControls = hasStartLocation() ? false : z;
            }
            // Restores the scroll offset saved in onSaveInstanceState under the same key.
            if (savedInstanceState != null && savedInstanceState.containsKey("FADING_SCROLL_VIEW_Y_POSITION")) {
                this.fadingScrollView.scrollTo(0, savedInstanceState.getInt("FADING_SCROLL_VIEW_Y_POSITION"));
            }
            // Hides the description view entirely when there are no notes, so no empty row takes
            // up space.
            if (this.move == null || If.isEmpty(this.move.Notes)) {
                this.textViewDescription.setVisibility(View.GONE);
                this.textViewDescription.setText("");
            } else {
                this.textViewDescription.setText(this.move.Notes);
                this.textViewDescription.setVisibility(View.VISIBLE);
            }
            this.moveDetailsEditItems.setAdapter(new MoveDetailsListAdapter(getActivity(), this, this.move, this.activityHelper));
            if (this.move != null) {
                updateSummaryViews(view);
            }
            updateMediaGrid(view);
            // While map is still null, this only updates the location control visibility; onReady
            // repeats it once the controller exists.
            updateMapMarkers();
            // Hidden here, and updateMoveGraphs makes it visible again when samples exist and a
            // graph task starts.
            this.waitSpinner.setVisibility(View.GONE);
            if (this.samples != null) {
                updateMoveGraphs(view, this.waitSpinner);
            }
            // The first block shows the button only with network, a non-empty track, samples and a
            // non-x86 device. The second block can then override it: with no track the button is
            // hidden, and when offline the "not available" text is shown. Example: movie
            // supported, track present, offline: the first block hides both views, then the second
            // shows the text.
            if (this.movieSupported) {
                if (RequestHelper.isNetworkAvailable(getActivity()) && this.track != null && this.track.getTrackPoints() != null
                        && this.track.getTrackPoints().size() != 0 && this.samples != null && !this.deviceInfo.isPlatformX86()) {
                    this.selrozoMovieButton.setVisibility(View.VISIBLE);
                    this.textViewSelrozoMovieNotAvailable.setVisibility(View.GONE);
                } else {
                    this.selrozoMovieButton.setVisibility(View.GONE);
                    this.textViewSelrozoMovieNotAvailable.setVisibility(View.GONE);
                }
            } else {
                this.selrozoMovieButton.setVisibility(View.GONE);
                this.textViewSelrozoMovieNotAvailable.setVisibility(View.GONE);
            }
            if (this.movieSupported) {
                if (this.track == null) {
                    this.selrozoMovieButton.setVisibility(View.GONE);
                } else if (!RequestHelper.isNetworkAvailable(getActivity())) {
                    this.selrozoMovieButton.setVisibility(View.GONE);
                    this.textViewSelrozoMovieNotAvailable.setVisibility(View.VISIBLE);
                }
            } else {
                this.selrozoMovieButton.setVisibility(View.GONE);
                this.textViewSelrozoMovieNotAvailable.setVisibility(View.GONE);
            }
            return view;
        }
        throw new IllegalArgumentException("Parent Activity does not implement ActivityComponentHolder!");
    }

    /**
     * Removes any "map" child fragment left from an earlier instance before adding a fresh host,
     * so only one map fragment carries the tag. The host's view starts INVISIBLE, and
     * requestController later calls onReady with the controller.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new StringBuilder("onActivityCreated() called with: savedInstanceState = [").append(savedInstanceState).append("]");
        if (MapsHelper.getInstance().isMapsAvailable()) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag("map");
            if (fragment != null) {
                getChildFragmentManager().beginTransaction().remove(fragment).commit();
            }
            MapHost mapHost = this.mapFactory.createMapHost();
            getChildFragmentManager().beginTransaction().add(R.id.map_container, mapHost.getFragment(), "map").commit();
            mapHost.onCreate();
            if (mapHost.getView2() != null) {
                mapHost.getView2().setVisibility(View.INVISIBLE);
            }
            mapHost.requestController(this);
        }
    }

    /**
     * Uses the camera center of the map as the move's start location. It reads map without a null
     * check, so it relies on the controls being visible only after onReady. It does nothing when
     * there is no camera position or the record has no header.
     */
    @OnClick({R.id.mapLocationControls})
    public void setLocationClicked() {
        MapCameraState cameraState = this.map.getCameraState();
        MoveStorage.MoveRecord moveRecord = this.moveStorage.getRecord(this.moveId);
        if (!(cameraState == null || cameraState.position == null || !moveRecord.hasHeader())) {
            moveRecord.getHeader().StartLatitude = cameraState.position.latitude;
            moveRecord.getHeader().StartLongitude = cameraState.position.longitude;
            moveRecord.state = RecordState.Dirty;
            this.moveStorage.save(moveRecord);
            // Takes the saved header as the shown move, so hasStartLocation is true from now on
            // and collapsing the map keeps the controls hidden.
            this.move = moveRecord.getHeader();
            this.showLocationControls = false;
            if (this.mapExpanded) {
                toggleFullScreenMap();
            }
            // The service is started only after the save, and updateMapMarkers then recenters on
            // the new start coordinates.
            startMoveService();
            updateMapMarkers();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the scroll offset only when a view exists. createContentView restores it under the
        // same key.
        if (getView() != null) {
            outState.putInt("FADING_SCROLL_VIEW_Y_POSITION", this.fadingScrollView.getScrollY());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Opens the description editor with request code 11, and the result comes back through the
     * first case of onActivityResult.
     */
    @OnClick({R.id.textViewDescription})
    public void descriptionTextClicked() {
        Intent intent = new Intent(getActivity(), MoveDescriptionEditorActivity.class);
        intent.putExtra("moveId", this.move.getId());
        if (this.move.ActivityID != null) {
            intent.putExtra("activityId", this.move.ActivityID.longValue());
        }
        intent.putExtra("moveDescription", this.move.Notes);
        startActivityForResult(intent, 11);
    }

    @OnClick({R.id.selrozoMoveButton})
    public void selrozoMovieClicked() {
        Intent intent = new Intent(getActivity(), DramaActivity.class);
        intent.putExtra("moveid", this.moveId);
        intent.putExtra("enableShare", this.isOwnMove);
        startActivity(intent);
    }

    /**
     * Each handled result changes one field of the move header in memory and then calls
     * saveMoveAndRefresh. A missing extra leaves the header unchanged and nothing is saved. Codes
     * other than 11, 12 and 13 go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 11:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String moveDescription = data.getStringExtra("moveDescription");
                    if (moveDescription != null) {
                        this.move.Notes = moveDescription;
                        if (this.textViewDescription != null) {
                            // 8 and 0 are View.GONE and View.VISIBLE, so empty text hides the view
                            // just as createContentView does.
                            this.textViewDescription.setVisibility(If.isEmpty(moveDescription) ? 8 : 0);
                            this.textViewDescription.setText(moveDescription);
                        }
                        saveMoveAndRefresh();
                        return;
                    }
                    return;
                }
                return;
            case 12:
                if (resultCode == Activity.RESULT_OK) {
                    String moveTagsString = data.getStringExtra("moveTags");
                    if (moveTagsString != null) {
                        this.move.Tags = moveTagsString;
                        saveMoveAndRefresh();
                        return;
                    }
                    return;
                }
                return;
            case 13:
                if (resultCode == Activity.RESULT_OK) {
                    // Stores the numeric value of the returned Feeling enum on the header.
                    this.move.Feeling = ((FeelingSelectorActivity.Feeling) data.getSerializableExtra("selectedFeeling")).value;
                    saveMoveAndRefresh();
                    return;
                }
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    /**
     * Does nothing unless both this fragment and the "map" child fragment have views. Expanding
     * saves the camera region and enables gestures; collapsing disables gestures, restores the
     * region, hides point details and clears any heatmap style. invalidateOptionsMenu is needed
     * because the menu's items depend on mapExpanded.
     */
    public final void toggleFullScreenMap() {
        if (getView() != null) {
            FrameLayout viewGroup = (FrameLayout) getView().getRootView();
            Fragment mapFragment = getChildFragmentManager().findFragmentByTag("map");
            if (mapFragment != null && mapFragment.getView() != null) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                if (!this.mapExpanded) {
                    if (this.map != null) {
                        this.map.captureRegion();
                        this.map.getControls().setGesturesEnabled(true);
                    }
                    // Leave room for the action bar and the status bar
                    TypedValue typedValue = new TypedValue();
                    // The top margin is the theme's action bar height in pixels plus dpToPx(25),
                    // or 0 if the attribute is missing. Example: an action bar of 112 px plus 50
                    // px from dpToPx(25) gives a margin of 162 px.
                    int statusBarOffset = getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)
                            ? TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics())
                            + SelrozoApplication.dpToPx(25) : 0;
                    layoutParams.setMargins(0, statusBarOffset, 0, 0);
                    // A view can have only one parent, so mapRoot must leave mapFrame before
                    // addView, which would otherwise throw IllegalStateException.
                    this.mapFrame.removeView(this.mapRoot);
                    viewGroup.addView(this.mapRoot, layoutParams);
                    this.mapExpanded = true;
                } else {
                    if (this.map != null) {
                        this.map.getControls().setGesturesEnabled(false);
                        this.map.restoreRegion();
                    }
                    hideCatchDetails();
                    viewGroup.removeView(this.mapRoot);
                    this.mapFrame.addView(this.mapRoot, layoutParams);
                    if (this.map != null) {
                        this.map.setStyle((String) null);
                    }
                    this.mapExpanded = false;
                    // Recomputed from the header so the location controls come back after
                    // collapsing if the move still has no start location.
                    this.showLocationControls = !hasStartLocation();
                }
                getActivity().invalidateOptionsMenu();
                updateLocationControls();
            }
        }
    }

    /**
     * Runs only while the details are shown. It slides the view from statusBarHeight pixels down
     * (ABSOLUTE) to minus its own height (RELATIVE_TO_SELF) while fading it out over 250 ms.
     * Because visibility is left unchanged, setFillAfter keeps the view off screen once the
     * animation ends.
     */
    private void hideCatchDetails() {
        if (this.catchDetailsView != null && this.catchDetailsShown) {
            this.catchAnimation = new AnimationSet(true);
            this.catchAnimation.addAnimation(new TranslateAnimation(0, 0.0f, 0, 0.0f, 0, (float) getStatusBarHeight(), 1, -1.0f));
            this.catchAnimation.addAnimation(new AlphaAnimation(1.0f, 0.0f));
            this.catchAnimation.setRepeatCount(0);
            this.catchAnimation.setDuration(250);
            this.catchAnimation.setInterpolator(new AccelerateInterpolator());
            this.catchAnimation.setFillAfter(true);
            this.catchDetailsView.setAnimation(this.catchAnimation);
            this.catchDetailsView.startAnimation(this.catchAnimation);
            this.catchAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationStart(Animation animation) {
                }

                @Override
                public final void onAnimationEnd(Animation animation) {
                    MoveDetailsFragment.this.catchDetailsShown = false;
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Writes the header to storage, rebuilds the edit-items list so it shows the changed values,
     * and starts MoveService.
     */
    private void saveMoveAndRefresh() {
        this.moveStorage.updateHeader(this.move.getId(), this.move);
        this.moveDetailsEditItems.setAdapter(new MoveDetailsListAdapter(getActivity(), this, this.move, this.activityHelper));
        startMoveService();
    }

    /**
     * Both coordinates must be present; a header with only one counts as having no start location.
     */
    private boolean hasStartLocation() {
        return this.move != null && this.move.StartLatitude != null && this.move.StartLongitude != null;
    }

    /**
     * Collapsed with controls wanted: only the overlay shows. Expanded with controls wanted: only
     * the tap-to-set controls show. When controls are not wanted, both are gone. bringToFront
     * keeps them above the map view inside the same parent.
     */
    private void updateLocationControls() {
        this.mapLocationControls.setVisibility(this.mapExpanded && this.showLocationControls ? View.VISIBLE : View.GONE);
        this.mapLocationControls.bringToFront();
        this.mapLocationOverlay.setVisibility((this.mapExpanded || !this.showLocationControls) ? View.GONE : View.VISIBLE);
        this.mapLocationOverlay.bringToFront();
    }

    /**
     * Draws the track as a polyline with start and end markers chosen by the activity group when
     * the track has points; otherwise it only centers the camera. Without a map it just updates
     * the location controls.
     */
    private void updateMapMarkers() {
        if (this.move != null) {
            if (this.move.StartLatitude != null) {
                this.defaultLatitude = this.move.StartLatitude;
            }
            if (this.move.StartLongitude != null) {
                this.defaultLongitude = this.move.StartLongitude;
            }
        }
        GeoPoint center = new GeoPoint(Double.valueOf(this.defaultLatitude), Double.valueOf(this.defaultLongitude));
        if (!(this.track == null || this.track.getTrackPoints() == null || this.map == null)) {
            if (this.track.getTrackPoints().size() > 0) {
                PolylineData route = new PolylineData();
                route.color = -65536;
                route.width = 8;
                for (MoveTrackPoint trackPoint : this.track.getTrackPoints()) {
                    route.addPoint(new GeoPoint(trackPoint.Latitude, trackPoint.Longitude));
                }
                // Reads ActivityID without a null check, so a drawn route assumes the header has
                // an activity id.
                String activityGroup = this.activityHelper.getActivityGroupId(this.move.ActivityID.toString());
                this.map.drawRoute(route, this.activityHelper.getActivityGroupMarkerIconStart(activityGroup, R.drawable.mappin_startoutdoor), this.activityHelper.getActivityGroupMarkerIconEnd(activityGroup, R.drawable.mappin_startoutdoor));
            } else {
                this.map.moveToPoint(center);
            }
        } else if (this.map != null) {
            this.map.moveToPoint(center);
        }
        updateLocationControls();
    }

    /**
     * Reads the stored media for the current move's id and hands it to updateMediaGrid, which
     * rebuilds the grid only if the list differs from the last one shown.
     */
    public final void loadMediaResources() {
        this.media = this.mediaStorage.getMediaFor(this.move.getId());
        updateMediaGrid(getView());
    }

    /**
     * Rebuilds the adapter only when previousMedia is null, the sizes differ, or two items at the
     * same index both have CreatedDate values with different milliseconds. Example: two lists of
     * three where one item's CreatedDate is null count as unchanged, so the grid is left as is.
     */
    private void updateMediaGrid(View view) {
        final View view2 = view;
        if (view2 != null) {
            if (this.media == null) {
                showActivityIcon();
            } else {
                boolean mediaResourcesChanged = false;
                if (this.previousMedia == null) {
                    mediaResourcesChanged = true;
                } else if (this.previousMedia.size() == this.media.size()) {
                    for (int i = 0; i < this.previousMedia.size(); i++) {
                        MediaResource media1 = this.previousMedia.get(i).getMedia();
                        MediaResource media2 = this.media.get(i).getMedia();
                        if (!(media1 == null || media2 == null || media1.CreatedDate == null || media2.CreatedDate == null || media1.CreatedDate.getMillis() == media2.CreatedDate.getMillis())) {
                            String.format("mediaResourcesChanged %d date changed %s != %s", Integer.valueOf(i), media1.CreatedDate, media2.CreatedDate);
                            mediaResourcesChanged = true;
                            break;
                        }
                    }
                } else {
                    mediaResourcesChanged = true;
                }
                if (mediaResourcesChanged) {
                    this.previousMedia = this.media;
                    this.mediaGridAdapter = new MoveMediaAdapter(getActivity(), this.media, !this.isOwnMove);
                    // getColumnWidth is 0 before the first layout pass, and updateGridHeight needs
                    // it as the row height, so attaching the adapter waits for layout in that
                    // case.
                    if (this.gridViewImages.getColumnWidth() > 0) {
                        this.gridViewImages.setAdapter(this.mediaGridAdapter);
                        updateGridHeight();
                    } else {
                        // Column width is known only after layout
                        this.gridViewImages.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public final void onGlobalLayout() {
                                if (!MoveDetailsFragment.this.destroyed) {
                                    String.format("onGlobalLayout w: %d h: %d colWidth: %d", Integer.valueOf(MoveDetailsFragment.this.gridViewImages.getWidth()), Integer.valueOf(MoveDetailsFragment.this.gridViewImages.getHeight()), Integer.valueOf(MoveDetailsFragment.this.gridViewImages.getColumnWidth()));
                                    MoveDetailsFragment.this.gridViewImages.setAdapter(MoveDetailsFragment.this.mediaGridAdapter);
                                    MoveDetailsFragment.this.updateGridHeight();
                                    // Removed after the first layout pass so that later layouts do
                                    // not set the adapter again.
                                    MoveDetailsFragment.this.gridViewImages.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        });
                    }
                    // On an own move, the adapter's last cell is the add-photo cell, and every
                    // other position opens media. On another member's move, every position opens
                    // media.
                    this.gridViewImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (!MoveDetailsFragment.this.destroyed) {
                                // On an own move the last cell adds photos
                                if (!MoveDetailsFragment.this.isOwnMove || (MoveDetailsFragment.this.media != null && position < parent.getAdapter().getCount() - 1)) {
                                    if (MoveDetailsFragment.this.media != null) {
                                        MoveMediaAdapter adapter = MoveDetailsFragment.this.mediaGridAdapter;
                                        String youtubeId = null;
                                        // Guarded because the click position can fall outside
                                        // items, for example on the extra add-photo cell. A Type 1
                                        // item with an ExternalID is played as a video.
                                        if (position < adapter.items.size() && position >= 0) {
                                            MediaResource resource = adapter.items.get(position).getMedia();
                                            if (resource.Type.intValue() == 1 && resource.ExternalID != null) {
                                                youtubeId = resource.ExternalID;
                                            }
                                        }
                                        if (youtubeId != null) {
                                            try {
                                                String.format("YouTube playback ID = %s", youtubeId);
                                                MoveDetailsFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + youtubeId)));
                                                return;
                                            } catch (ActivityNotFoundException e) {
                                                String url = "http://www.youtube.com/watch?v=" + youtubeId;
                                                String.format("YouTube playback URL = %s", url);
                                                MoveDetailsFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                                return;
                                            }
                                        }
                                        // The preview gets the original URL of each item, or its
                                        // local path when there is no URL. Items with neither are
                                        // left out.
                                        List<String> imageUrls = new ArrayList<>();
                                        for (MediaData m : MoveDetailsFragment.this.media) {
                                            if (m.getMedia().URIOriginal != null) {
                                                imageUrls.add(m.getMedia().URIOriginal);
                                            } else if (m.getLocal().path != null) {
                                                imageUrls.add(m.getLocal().path);
                                            }
                                        }
                                        String[] imageUrlArr = new String[imageUrls.size()];
                                        imageUrls.toArray(imageUrlArr);
                                        Intent intent = new Intent(MoveDetailsFragment.this.getActivity(), PreviewActivity.class);
                                        intent.putExtra("imageUrls", imageUrlArr);
                                        intent.putExtra("position", position);
                                        intent.putExtra("enableShare", MoveDetailsFragment.this.isOwnMove);
                                        MoveDetailsFragment.this.startActivity(intent);
                                        return;
                                    }
                                    return;
                                }
                                // Counts Type 2 items and passes how many of eight remain.
                                // Example: 3 such items give 5, and 10 give 0 after the floor.
                                int numberOfImages = 0;
                                for (MediaData item : MoveDetailsFragment.this.mediaGridAdapter.items) {
                                    if (item.getMedia().Type.intValue() == 2) {
                                        numberOfImages++;
                                    }
                                }
                                String.format("gridViewImages.setOnItemClickListener imageCount = %d", numberOfImages);
                                numberOfImages = 8 - numberOfImages;
                                if (numberOfImages < 0) {
                                    numberOfImages = 0;
                                }
                                MoveDetailsFragment.this.listener.onMoveHeaderUpdated(MoveDetailsFragment.this.move, numberOfImages);
                                // With the hint false, onOptionsItemSelected passes menu items
                                // straight to the superclass.
                                MoveDetailsFragment.this.setUserVisibleHint(false);
                            }
                        }
                    });
                    // An empty list falls back to the activity glyph; otherwise loadHeaderPhoto
                    // tries to show a photo.
                    if (this.media.size() <= 0) {
                        showActivityIcon();
                        return;
                    }
                    MediaResource oldestMedia = this.media.get(0).getMedia();
                    for (MediaData m : this.media) {
                        if (!(oldestMedia.CreatedDate == null || m.getMedia().CreatedDate == null || !m.getMedia().CreatedDate.isAfter(oldestMedia.CreatedDate))) {
                            oldestMedia = m.getMedia();
                        }
                    }
                    loadHeaderPhoto();
                }
            }
        }
    }

    /**
     * Does nothing when there is no move or no ActivityID. An activity with no known color gets
     * color 0. When the specification is missing, the glyph is shown without its icon or color
     * being set.
     */
    private void showActivityIcon() {
        if (this.move != null && this.move.ActivityID != null) {
            int color = 0;
            ActivitiesSpecification spec = ActivitiesSpecification.getInstance();
            String id = String.valueOf(this.move.ActivityID);
            if (spec != null) {
                try {
                    color = spec.getActivityColor(id);
                } catch (IllegalArgumentException e) {
                    String.format("Uknown Color for Activity: %s", this.move.ActivityID);
                }
            }
            if (!(this.headerImage == null || spec == null)) {
                this.headerImage.setIconId(spec.getIconIdsByActivityId(id).getActivityIconIdNormal());
                this.headerImage.setGlyphColor(color);
            }
            if (this.headerImage != null) {
                this.headerImage.setVisibility(View.VISIBLE);
            }
            this.headerImagePhoto.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false, leaving the views untouched, when there is no media, no Type 2 item, or the
     * chosen item has neither an original URL nor a local path. The first Type 2 item is replaced
     * only by a later one whose TakenDate is strictly earlier, and both dates must be non-null.
     * Example: a first item with no date is kept even if a later one has a date.
     */
    private boolean loadHeaderPhoto() {
        if (this.media == null || this.media.size() <= 0) {
            return false;
        }
        // Use the earliest taken photo as the header image
        MediaData latestMedia = null;
        for (MediaData m : this.media) {
            if (m.getMedia().Type.intValue() == 2 && (latestMedia == null || (m.getMedia().TakenDate != null && latestMedia.getMedia().TakenDate != null && m.getMedia().TakenDate.isBefore(latestMedia.getMedia().TakenDate)))) {
                latestMedia = m;
            }
        }
        if (latestMedia == null) {
            return false;
        }
        if (latestMedia.getMedia().URIOriginal != null) {
            BitmapUtils.loadImageToImageView(latestMedia.getMedia().URIOriginal, this.headerImagePhoto);
        } else if (latestMedia.getLocal().path == null) {
            return false;
        } else {
            BitmapUtils.loadImageToImageView(latestMedia.getLocal().path, this.headerImagePhoto);
        }
        this.headerImagePhoto.setVisibility(View.VISIBLE);
        this.headerImage.setVisibility(View.GONE);
        return true;
    }

    /**
     * Pairs with the addChangeListener call in onResume, so onChanged is not called while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.moveStorage.removeChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before reloading means changes made while paused are still picked up.
        // removeChangeListener in onPause undoes the registration.
        this.moveStorage.addChangeListener(this);
        reloadMove();
        updateActionBarTitle();
        // Asks the host for up to eight photos once. Removing the argument stops the request from
        // firing again on a later resume.
        if (getArguments() != null && getArguments().getBoolean("addPhotos")) {
            this.listener.onMoveHeaderUpdated(this.move, 8);
            getArguments().remove("addPhotos");
        }
        if (getUserVisibleHint()) {
            Analytics.logEvent("Did navigate to MoveDetailsView");
        }
    }

    /**
     * Builds the graph page adapter off the main thread. The samples, the header and the
     * application context are copied at construction so that the background work does not read the
     * fields onDestroyView clears. It returns true when the adapter has a header, even with zero
     * graphs; onPostExecute shows the pager only when the count is positive.
     */
    class MoveGraphLoadTask extends AsyncTask {
        final ProgressBar progressBar;
        final MoveSamples samples;
        final MoveHeader move;
        final Context applicationContext;

        MoveGraphLoadTask(ProgressBar progressBar) {
            this.progressBar = progressBar;
            this.samples = MoveDetailsFragment.this.samples;
            this.move = MoveDetailsFragment.this.move;
            // Calls getActivity() at construction, so the task must be created while the fragment
            // is attached.
            this.applicationContext = MoveDetailsFragment.this.getActivity().getApplicationContext();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            if (!MoveDetailsFragment.this.destroyed && this.samples != null) {
                Context applicationContext = this.applicationContext;
                this.samples.getSampleSets();
                MoveGraphPageAdapter pageAdapter = new MoveGraphPageAdapter(applicationContext, MoveDetailsFragment.this.activityHelper, this.move, this.samples);
                MoveDetailsFragment.this.graphAdapter = pageAdapter;
                boolean hasGraphs;
                if (pageAdapter.header != null) {
                    // The manifest is stored in a static field, read once and then shared by every
                    // page adapter.
                    if (MoveGraphPageAdapter.activitiesManifest == null) {
                        MoveGraphPageAdapter.activitiesManifest = JSONHelper.getActivityManifest(pageAdapter.context);
                    }
                    ArrayList<ActivitiesManifest.ActivityMetricGraph> graphs = MoveGraphPageAdapter.activitiesManifest.getActivityMetricGraphs(String.valueOf(pageAdapter.activityId));
                    if (graphs == null) {
                        hasGraphs = false;
                    } else {
                        // Keeps only candidate graphs that have a non-empty title and a value
                        // range in the samples.
                        for (ActivitiesManifest.ActivityMetricGraph candidate : graphs) {
                            Range<Float> range = MoveGraph.valueRangeFor(pageAdapter.storageId, pageAdapter.samples, candidate.id);
                            if (!If.isEmpty(pageAdapter.activityHelper.getGraphTitle(candidate.id)) && MoveGraphPageAdapter.hasRange(range)) {
                                pageAdapter.graphs.add(candidate);
                            }
                        }
                        // Titles are keyed by page index, so pages without a title get no entry in
                        // pageTitles.
                        for (int i = 0; i < pageAdapter.getCount(); i++) {
                            if (MoveGraphPageAdapter.hasRange(MoveGraph.valueRangeFor(pageAdapter.storageId, pageAdapter.samples, pageAdapter.graphs.get(i).id))) {
                                pageAdapter.graphs.get(i);
                                String title = pageAdapter.activityHelper.getGraphTitle(pageAdapter.graphs.get(i).id);
                                if (!(title == null || title.isEmpty())) {
                                    pageAdapter.pageTitles.put(i, title);
                                }
                            }
                        }
                        hasGraphs = pageAdapter.header != null;
                    }
                } else {
                    hasGraphs = false;
                }
                if (hasGraphs) {
                    return true;
                }
                // Cleared so that a false result leaves no partly built adapter behind.
                MoveDetailsFragment.this.graphAdapter = null;
            }
            return false;
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(true);
            if (!MoveDetailsFragment.this.destroyed) {
                // INVISIBLE keeps the spinner's space.
                this.progressBar.setVisibility(View.INVISIBLE);
                if (((Boolean) result).booleanValue()) {
                    MoveDetailsFragment.this.graphPager.setCurrentTitleColor(MoveDetailsFragment.this.activityHelper.getActivityColor(String.valueOf(MoveDetailsFragment.this.move.ActivityID)));
                    MoveDetailsFragment.this.graphPager.setAdapter(MoveDetailsFragment.this.graphAdapter);
                    if (MoveDetailsFragment.this.graphAdapter.getCount() > 0) {
                        MoveDetailsFragment.this.graphPager.setVisibility(View.VISIBLE);
                    }
                }
                // After 100 ms, this releases the progress count taken in updateMoveGraphs,
                // flooring it at 0. When the count reaches zero, it fades the overlay out over 500
                // ms.
                MoveDetailsFragment.this.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        MoveDetailsFragment.this.pendingProgressCount = MoveDetailsFragment.this.pendingProgressCount - 1;
                        if (MoveDetailsFragment.this.pendingProgressCount < 0) {
                            MoveDetailsFragment.this.pendingProgressCount = 0;
                        }
                        if (MoveDetailsFragment.this.pendingProgressCount == 0 && MoveDetailsFragment.this.progressOverlay != null) {
                            AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.0f);
                            animation1.setDuration(500);
                            animation1.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public final void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public final void onAnimationEnd(Animation animation) {
                                    // Hide the overlay once it has faded out
                                    if (MoveDetailsFragment.this.progressOverlay != null) {
                                        MoveDetailsFragment.this.progressOverlay.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public final void onAnimationRepeat(Animation animation) {
                                }
                            });
                            MoveDetailsFragment.this.progressOverlay.startAnimation(animation1);
                        }
                    }
                }, 100);
            }
        }
    }

    /**
     * cancel(true) may interrupt the graph task, and destroyed makes any late callback return
     * early. Views and data are cleared so the instance can outlive its view. context and handler
     * are kept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        new StringBuilder("onDestroyView() ").append(toString());
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        this.destroyed = true;
        this.listener = null;
        this.moveStorage = null;
        this.move = null;
        this.track = null;
        this.media = null;
        this.previousMedia = null;
        this.samples = null;
        this.map = null;
        this.pois = null;
        this.graphPager = null;
        this.headerImage = null;
        this.gridViewImages = null;
        this.selrozoMovieButton = null;
        this.textViewSelrozoMovieNotAvailable = null;
        this.mediaGridAdapter = null;
        this.graphAdapter = null;
        this.catchDetailsView = null;
        this.catchAnimation = null;
        this.heatmapOverlay = null;
        this.loadTask = null;
    }

    /**
     * Clears the host's items before inflating this menu. The set-location item is visible only on
     * an own move without a track. When the map is expanded or the move is not the user's, sharing
     * is hidden. The heatmap item appears only when the map is expanded, the controller supports
     * camera history and a heatmap exists for the activity. Its icon is fully opaque (255) while a
     * style is applied and half transparent (127) otherwise.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_move_details, menu);
        updateActionBarTitle();
        MenuItem menuShare = menu.findItem(R.id.action_share);
        ShareActionProvider shareAction = (ShareActionProvider) MenuItemCompat.getActionProvider(menuShare);
        MenuItem menuHeatmap = menu.findItem(R.id.action_heatmap);
        MenuItem menuLocation = menu.findItem(R.id.action_set_location);
        if (this.track == null) {
            menuLocation.setVisible(this.isOwnMove);
        } else {
            menuLocation.setVisible(false);
        }
        if (this.mapExpanded || !this.isOwnMove) {
            MenuItem menuItem;
            if (this.mapExpanded && this.map != null && this.map.supportsCameraHistory() && HeatmapsManifest.hasHeatmapForActivity(this.move.ActivityID.toString())) {
                menuShare.setEnabled(false);
                menuShare.setVisible(false);
                menuHeatmap.setEnabled(true);
                menuHeatmap.setVisible(true);
                BitmapDrawable drawable = (BitmapDrawable) menuHeatmap.getIcon();
                if (this.map.styleApplied) {
                    drawable.setAlpha(255);
                } else {
                    drawable.setAlpha(127);
                }
                menuHeatmap.setIcon(drawable);
            } else {
                menuShare.setEnabled(false);
                menuShare.setVisible(false);
                menuHeatmap.setEnabled(false);
                menuHeatmap.setVisible(false);
            }
            // In full-screen map mode the delete item is hidden, and while location controls are
            // shown the set-location item is hidden too.
            if (this.mapExpanded) {
                menuItem = menu.findItem(R.id.action_delete);
                menuItem.setEnabled(false);
                menuItem.setVisible(false);
                if (this.showLocationControls) {
                    menuItem = menu.findItem(R.id.action_set_location);
                    menuItem.setEnabled(false);
                    menuItem.setVisible(false);
                    return;
                }
                return;
            }
            return;
        }
        menuHeatmap.setVisible(false);
        menuHeatmap.setEnabled(false);
        // Sharing needs a share provider, a header and a SelfURI; without any of them the item is
        // hidden.
        if (shareAction == null || this.move == null || this.move.SelfURI == null) {
            menuShare.setEnabled(false);
            menuShare.setVisible(false);
            return;
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Every "/" in SelfURI becomes "/move" before it is appended to the fixed site prefix. For
        // example, "x/y" is appended as "x/movey".
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://www.movescount.com/" + this.move.SelfURI.replace("/", "/move"));
        sendIntent.setType("text/plain");
        shareAction.setShareIntent(sendIntent);
    }

    /**
     * After onDestroyView, every item is consumed without action, and when the fragment is not the
     * visible one, items go to the superclass. Up first collapses an expanded map and only
     * otherwise acts as Back.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (this.destroyed) {
            return true;
        }
        if (!getUserVisibleHint()) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                if (this.mapExpanded) {
                    toggleFullScreenMap();
                } else {
                    getActivity().onBackPressed();
                }
                return true;
            case R.id.action_heatmap:
                // Applies the activity's heatmap style, and the menu is rebuilt so the heatmap
                // icon's opacity follows styleApplied.
                this.map.setStyle(HeatmapsManifest.getHeatmapForActivity(this.move.ActivityID.toString()));
                getActivity().invalidateOptionsMenu();
                return true;
            case R.id.action_delete:
                if (this.move != null) {
                    // Deletes only after confirmation. It then starts the service and finishes the
                    // host activity; finish also runs when moveStorage is already null.
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_delete_move_title).setMessage(R.string.dialog_delete_move_text).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.alert_button_delete_text, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            if (If.notNull(MoveDetailsFragment.this.moveStorage)) {
                                MoveDetailsFragment.this.moveStorage.deleteHeader(MoveDetailsFragment.this.move);
                                MoveDetailsFragment.this.startMoveService();
                            }
                            MoveDetailsFragment.this.getActivity().finish();
                        }
                    }).setNegativeButton(R.string.alert_button_cancel_text, null).show();
                }
                return true;
            case R.id.action_set_location:
                // Switches the controls on and expands the map. updateMapMarkers then refreshes
                // the location views, and the item still goes on to the superclass.
                this.showLocationControls = true;
                if (!this.mapExpanded) {
                    toggleFullScreenMap();
                }
                getActivity().invalidateOptionsMenu();
                updateMapMarkers();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Starts MoveService with an intent that carries no extras, using the injected context.
     */
    private void startMoveService() {
        this.context.startService(new Intent(this.context, MoveService.class));
    }

    /**
     * Needs an AppCompatActivity host. It sets the title, the up arrow and the bar color from the
     * activity id, and does nothing without a move or an action bar.
     */
    private void updateActionBarTitle() {
        if (this.move != null) {
            String activityId = Integer.toString(this.move.ActivityID.intValue());
            String title = this.activityHelper.getActivityNameById(activityId);
            ActionBar ab = ((AppCompatActivity) getActivity()).getDelegate().getSupportActionBar();
            if (ab != null) {
                ab.setTitle(title);
                ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
                ab.setBackgroundDrawable(new ColorDrawable(this.activityHelper.getActivityColor(activityId)));
            }
        }
    }

    /**
     * Shows the header photo when loadHeaderPhoto succeeds, and the activity glyph otherwise. The
     * first metric of the activity's summary fills the large value and unit only if the header has
     * it. Each later metric becomes a grid row only when a value can be formatted. Example: a
     * summary of four metrics yields at most three rows.
     */
    private void updateSummaryViews(View view) {
        if (view != null && this.move != null) {
            if (!loadHeaderPhoto()) {
                showActivityIcon();
            }
            this.itemView.setText(this.metricsFormatter.formatDaytime(this.move).getValue());
            ArrayList<MetricType> metricTypes = this.activityHelper.getActivitySummary(Integer.toString(this.move.ActivityID.intValue()));
            List<MetricRow> metrics2 = new ArrayList<>();
            if (metricTypes.size() > 0) {
                MetricType primaryMetricType = metricTypes.get(0);
                if (this.metricsFormatter.hasMetric(this.move, primaryMetricType)) {
                    FormattedValue formattedValue = this.metricsFormatter.formatHeader(this.move, primaryMetricType);
                    this.mainItemValue.setText(formattedValue.getValue());
                    this.mainItemUnit.setText(formattedValue.getUnit());
                }
            }
            // The catch counts are zeroed for the grid below only, and put back after it, because
            // edits save this same header.
            Integer[] catchCounts = {this.move.ShotCount, this.move.BigGameCount, this.move.BirdCount, this.move.FishCount};
            if (this.move != null) {
                this.move.ShotCount = 0;
                this.move.BigGameCount = 0;
                this.move.BirdCount = 0;
                this.move.FishCount = 0;
            }
            for (int i = 1; i < metricTypes.size(); i++) {
                MetricType metric = metricTypes.get(i);
                MetricRow metricData = new MetricRow();
                metricData.title = this.activityHelper.getMetricTitle(metric);
                // This metric is computed from the samples rather than read from the header, so it
                // needs samples to be loaded.
                if (metric == MetricType.DIVE_MAX_DEPTH_TEMPERATURE) {
                    if (this.move != null && this.samples != null) {
                        float minTemp = MoveGraph.deepestBottomTemperature(this.move.getId(), this.samples);
                        metricData.value = this.formatter.format(MetricType.DIVE_MAX_DEPTH_TEMPERATURE, Integer.valueOf(0), Float.valueOf(minTemp));
                        if (metricData.value != null) {
                            metrics2.add(metricData);
                        }
                    }
                } else if (this.metricsFormatter.hasMetric(this.move, metric)) {
                    metricData.value = this.metricsFormatter.formatHeader(this.move, metric);
                    if (metricData.value != null) {
                        metrics2.add(metricData);
                    }
                }
            }
            this.move.ShotCount = catchCounts[0];
            this.move.BigGameCount = catchCounts[1];
            this.move.BirdCount = catchCounts[2];
            this.move.FishCount = catchCounts[3];
            // Each cell is laid out at half the screen width, matching the two columns set next
            // and the measuring in setGridHeightToChildren.
            MoveDetailsAdapter adapter = new MoveDetailsAdapter(getActivity(), metrics2, getHalfScreenWidth());
            this.gridview.setNumColumns(2);
            this.gridview.setAdapter(adapter);
            setGridHeightToChildren(this.gridview);
        }
    }

    /**
     * Integer division, so an odd width such as 1081 px gives 540.
     */
    private int getHalfScreenWidth() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x / 2;
    }

    /**
     * Sets the grid's height to the sum of its rows. Each row takes the taller of its two cells,
     * measured at half the screen width. Example: five cells with heights 40, 60, 50, 50 and 30
     * give rows of 60, 50 and 30, so the height is 140 plus two vertical spacings.
     */
    private void setGridHeightToChildren(GridView gridView) {
        ViewGroup.LayoutParams params;
        BaseAdapter adapter = (BaseAdapter) gridView.getAdapter();
        if (adapter != null && adapter.getCount() != 0) {
            int rows;
            int maxRowHeight = 0;
            // Rounds up to whole rows of two: 5 cells give (5 + 1) / 2 = 3 rows.
            int totalRows = ((adapter.getCount() + 2) - 1) / 2;
            int[] rowHeights = new int[totalRows];
            for (int i = 0; i < adapter.getCount(); i++) {
                View item = adapter.getView(i, null, gridView);
                // Width is fixed to half the screen and height is left free.
                item.measure(View.MeasureSpec.makeMeasureSpec(getHalfScreenWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                rows = item.getMeasuredHeight();
                if (rowHeights[i / 2] < rows) {
                    rowHeights[i / 2] = rows;
                }
            }
            for (rows = 0; rows < totalRows; rows++) {
                maxRowHeight += rowHeights[rows];
            }
            int totalHeight = maxRowHeight + (gridView.getVerticalSpacing() * (totalRows - 1));
            // A zero total leaves the layout height unchanged.
            if (totalHeight != 0) {
                params = gridView.getLayoutParams();
                params.height = totalHeight;
                gridView.setLayoutParams(params);
                gridView.requestLayout();
            }
        }
    }

    /**
     * Treats cells as squares whose height equals the column width, in rows of three. Example: 7
     * cells with width 300 and spacing 4 give 3 rows, so 900 + 8 = 908 px. An empty adapter leaves
     * the height unchanged.
     */
    private void updateGridHeight() {
        int rowHeight = this.gridViewImages.getColumnWidth();
        BaseAdapter adapter = (BaseAdapter) this.gridViewImages.getAdapter();
        if (adapter != null && adapter.getCount() != 0) {
            int rows = ((adapter.getCount() + 3) - 1) / 3;
            int totalHeight = (rowHeight * rows) + (this.gridViewImages.getVerticalSpacing() * (rows - 1));
            String.format("setImageGridViewHeightBasedOnChildren rowHeight = %d, columns = %d, rows = %d, totalheight = %d", Integer.valueOf(rowHeight), Integer.valueOf(3), Integer.valueOf(rows), Integer.valueOf(totalHeight));
            ViewGroup.LayoutParams params = this.gridViewImages.getLayoutParams();
            params.height = totalHeight;
            this.gridViewImages.setLayoutParams(params);
            this.gridViewImages.requestLayout();
        }
    }

    /**
     * Wraps each resource with an empty MediaLocal and replaces the media list. updateMediaGrid
     * then decides whether the grid must be rebuilt.
     */
    @Override
    public void OnMoveMediaResourcesReady(List<MediaResource> mediaList) {
        if (!this.destroyed) {
            List<MediaData> dataList = new ArrayList<>();
            for (MediaResource m : mediaList) {
                dataList.add(new MediaData(new MediaLocal(), m, null, null));
            }
            this.media = dataList;
            updateMediaGrid(getView());
        }
    }

    /**
     * Keeps the controller and leaves gestures off until toggleFullScreenMap expands the map. It
     * registers this fragment for taps, then draws the route and any points of interest that
     * arrived before the map.
     */
    @Override
    public final void onReady(AbstractMapController controller) {
        if (!this.destroyed) {
            this.map = controller;
            this.map.flags = 1;
            this.map.getControls().setGesturesEnabled(false);
            this.map.getControls().disableCompass();
            this.map.setTapListener(this);
            updateMapMarkers();
            refreshPoiMarkers();
        }
    }

    /**
     * On a collapsed map, a tap only expands it. While details are shown, a tap hides them.
     * Otherwise a point is picked from the tap, and the details view is shown and filled for it.
     */
    @Override
    public final void onTap(GeoPoint point) {
        if (!this.destroyed) {
            Double minDistance;
            PointOfInterest closest;
            if (!this.mapExpanded) {
                toggleFullScreenMap();
            } else if (this.catchDetailsShown) {
                hideCatchDetails();
                if (this.heatmapOverlay != null) {
                    this.map.removeMarker(this.heatmapOverlay);
                    refreshPoiMarkers();
                }
            } else if (If.notNull(this.pois)) {
                // Pick the closest point of interest near the tap
                minDistance = Double.valueOf(1000.0d);
                closest = null;
                for (PointOfInterest poi : this.pois) {
                    if (poi != null) {
                        PointF poiPos = this.map.toScreenPoint(poi.getPosition());
                        PointF tapPos = this.map.toScreenPoint(point);
                        Double screenDistance = Double.valueOf(Math.sqrt(Math.pow((double) (poiPos.x - tapPos.x), 2.0d) + Math.pow((double) (poiPos.y - tapPos.y), 2.0d)));
                        Double geoDistance = Double.valueOf(Math.sqrt(Math.pow(poi.getPosition().latitude.doubleValue() - point.latitude.doubleValue(), 2.0d) + Math.pow(poi.getPosition().longitude.doubleValue() - point.longitude.doubleValue(), 2.0d)));
                        if ((screenDistance.doubleValue() < 50.0d || geoDistance.doubleValue() < 0.0015d) && !this.catchDetailsShown && minDistance.doubleValue() > geoDistance.doubleValue()) {
                            minDistance = geoDistance;
                            closest = poi;
                        }
                    }
                }
                if (closest != null) {
                    if (getView() != null) {
                        FrameLayout root = (FrameLayout) getView().getRootView();
                        // Inflates again when the cached view is no longer in this root, and adds
                        // it hidden before the show animation starts.
                        if (this.catchDetailsView == null || root.findViewById(R.id.catchDetails) == null) {
                            this.catchDetailsView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.catch_details, root, false);
                            this.catchDetailsView.setVisibility(View.GONE);
                            root.addView(this.catchDetailsView);
                        }
                        if (this.catchDetailsView != null) {
                            this.catchAnimation = new AnimationSet(true);
                            // Slides down from one own height above (RELATIVE_TO_SELF) to
                            // statusBarHeight pixels (ABSOLUTE) while fading in, the reverse of
                            // hideCatchDetails.
                            this.catchAnimation.addAnimation(new TranslateAnimation(0, 0.0f, 0, 0.0f, 1, -1.0f, 0, (float) getStatusBarHeight()));
                            this.catchAnimation.addAnimation(new AlphaAnimation(0.0f, 1.0f));
                            this.catchAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public final void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public final void onAnimationEnd(Animation animation) {
                                    MoveDetailsFragment.this.catchDetailsShown = true;
                                }

                                @Override
                                public final void onAnimationRepeat(Animation animation) {
                                }
                            });
                            this.catchAnimation.setRepeatCount(0);
                            this.catchAnimation.setDuration(250);
                            this.catchAnimation.setInterpolator(new AccelerateInterpolator());
                            this.catchAnimation.setFillAfter(true);
                            this.catchDetailsView.startAnimation(this.catchAnimation);
                            this.catchDetailsView.setVisibility(View.VISIBLE);
                        }
                        if (this.move != null) {
                            if (this.move.StartLatitude != null) {
                                this.defaultLatitude = this.move.StartLatitude;
                            }
                            if (this.move.StartLongitude != null) {
                                this.defaultLongitude = this.move.StartLongitude;
                            }
                        }
                    }
                    // Each field is null-checked, so a layout without some of these ids still
                    // shows the rest.
                    if (this.catchDetailsView != null) {
                        GlyphIcon catchIcon = (GlyphIcon) this.catchDetailsView.findViewById(R.id.item_icon_good);
                        TextView catchName = (TextView) this.catchDetailsView.findViewById(R.id.catch_name);
                        TextView catchTime = (TextView) this.catchDetailsView.findViewById(R.id.catch_time);
                        TextView catchLocation = (TextView) this.catchDetailsView.findViewById(R.id.catch_location);
                        TextView catchAltitude = (TextView) this.catchDetailsView.findViewById(R.id.catch_altitude);
                        View catchLabelAltitude = this.catchDetailsView.findViewById(R.id.title_altitude);
                        if (catchTime != null) {
                            catchTime.setText(this.formatter.format(MetricType.DAYTIME, Integer.valueOf(50), closest.CreationLocalTime).getValue());
                        }
                        if (catchName != null) {
                            catchName.setText(closest.Name);
                        }
                        if (catchLocation != null) {
                            catchLocation.setText(String.format("%s, %s", new Object[]{closest.Latitude, closest.Longitude}));
                        }
                        if (catchAltitude == null || closest.Altitude == null) {
                            if (catchLabelAltitude != null) {
                                // INVISIBLE keeps the label's space in the layout.
                                catchLabelAltitude.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            if (catchLabelAltitude != null) {
                                catchLabelAltitude.setVisibility(View.VISIBLE);
                            }
                            FormattedValue formatted = this.formatter.format(MetricType.ALTITUDE, Integer.valueOf(10), closest.Altitude);
                            if (formatted != null) {
                                catchAltitude.setText(String.format("%s %s", new Object[]{formatted.getValue(), formatted.getUnit()}));
                            }
                        }
                        if (catchIcon != null) {
                            catchIcon.setIconId(closest.getIconId());
                            catchIcon.setGlyphColor(closest.getColor());
                        }
                    }
                }
            }
        }
    }

    /**
     * The list itself is ignored; the summary is rebuilt from the header's counts.
     */
    @Override
    public void OnCatchItemsReady(List<CatchItem> catchItems) {
        if (!this.destroyed) {
            updateSummaryViews(getView());
        }
    }

    /**
     * Points with a latitude or longitude of exactly 0 are skipped. Catch types share one icon,
     * shots have their own, and every other type uses the general marker. Markers are centered on
     * the point.
     */
    private void refreshPoiMarkers() {
        if (this.map != null && this.pois != null) {
            for (PointOfInterest poi : this.pois) {
                GeoPoint geoPoint = poi.getPosition();
                if (!(geoPoint.latitude.doubleValue() == 0.0d || geoPoint.longitude.doubleValue() == 0.0d)) {
                    Integer icon;
                    GeoPoint point = new GeoPoint(geoPoint.latitude, geoPoint.longitude);
                    switch (poi.Type) {
                        case PointOfInterestType_Fish:
                        case PointOfInterestType_BigGame:
                        case PointOfInterestType_Bird:
                        case PointOfInterestType_SmallGame:
                            icon = Integer.valueOf(R.drawable.icon_catchmark);
                            break;
                        case PointOfInterestType_Shot:
                            icon = Integer.valueOf(R.drawable.icon_shotmark);
                            break;
                        default:
                            icon = Integer.valueOf(R.drawable.icon_poimark);
                            break;
                    }
                    if (icon != null) {
                        MarkerData current = new MarkerData();
                        current.position = point;
                        if (this.overlays.containsKey(poi.Name)) {
                            this.map.removeMarker(this.overlays.get(poi.Name));
                            this.overlays.remove(poi.Name);
                        }
                        this.overlays.put(poi.Name, current);
                        this.map.placeMarker(current, icon.intValue(), EnumSet.of(AbstractMapController.Anchor.HCENTER, AbstractMapController.Anchor.VCENTER));
                    }
                }
            }
        }
    }

    @Override
    public void OnMoveMarksReady(List<MoveMark> moveMarks) {
    }

    /**
     * Replaces the list and draws markers at once when the map is ready; otherwise onReady draws
     * them.
     */
    @Override
    public void OnMovePOIsReady(List<PointOfInterest> pois) {
        if (!this.destroyed) {
            this.pois = pois;
            refreshPoiMarkers();
        }
    }

    /**
     * Only the move field is refreshed; the views show the new header when they are next rebuilt.
     */
    @Override
    public final void onChanged() {
        reloadMove();
    }

    /**
     * Takes the stored header when there is no current one, no id, no stored LastModifiedDate, or
     * a stored date later than the shown one. Otherwise it keeps the shown header and copies only
     * MoveID from storage. Example: a shown header modified later than the stored one stays, with
     * the stored MoveID.
     */
    private void reloadMove() {
        MoveStorage.MoveRecord record = this.moveStorage.getRecord(this.moveId);
        if (record.hasHeader()) {
            MoveHeader updated = record.getHeader();
            if (this.move == null || this.moveId == null || updated.LastModifiedDate == null || updated.LastModifiedDate.isAfter(this.move.LastModifiedDate)) {
                this.move = updated;
            } else {
                this.move.MoveID = record.getHeader().MoveID;
            }
        }
    }

    /**
     * Adds the action bar's height to the system status bar height; it returns 0 when the system
     * has no "status_bar_height" dimension. The point-details animations use it as their resting
     * offset.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
            if (activity.getDelegate().getSupportActionBar() != null) {
                statusBarHeight += activity.getDelegate().getSupportActionBar().getHeight();
            }
        }
        return statusBarHeight;
    }

    /**
     * Starts a task only when no pager has an adapter yet, so building the view again does not add
     * a second load. Each start takes one pendingProgressCount and shows the overlay, and the
     * task's onPostExecute gives the count back.
     */
    private void updateMoveGraphs(View v, final ProgressBar progress) {
        if (v != null) {
            MoveGraph.markTimestamp("updateMoveGraphs");
            if (this.graphPager == null || this.graphPager.getAdapter() == null) {
                this.graphPager = (SelrozoViewPager) v.findViewById(R.id.move_graphs);
                // Keeps up to four pages on each side of the current one, so swiping does not
                // rebuild graphs.
                this.graphPager.setOffscreenPageLimit(4);
                progress.setVisibility(View.VISIBLE);
                this.pendingProgressCount++;
                if (this.progressOverlay != null) {
                    this.progressOverlay.clearAnimation();
                    this.progressOverlay.setVisibility(View.VISIBLE);
                }
                this.loadTask = new MoveGraphLoadTask(progress).execute(new Void[0]);
            }
        }
    }

    /**
     * One cell of the two-column summary grid. Rows whose value stays null are never added.
     */
    public final class MetricRow {
        public String title = "";
        public FormattedValue value = null;
    }
}
