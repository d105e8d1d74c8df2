/*
 * Lets the user pick photos to attach to a move, and saves the selected ones through the media
 * repository when the home (done) button is pressed. When the view is created, the fragment
 * injects its dependencies, loads the move header named in its arguments and starts one cursor
 * loader over the device image store. onLoadFinished keeps only the images taken during the move
 * and appends them unselected. Images chosen through the add-photo action come back in
 * onActivityResult and are appended already selected. The shared photos list, the adapter's
 * selection and maxPhotoCount together drive the remaining-count text and the selection limit.
 */
package com.selrozo.movescount.mainview.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.dagger.ComponentSource;
import com.selrozo.movescount.mainview.adapter.AddPhotoAdapter;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.storage.MediaRepository;
import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.storage.cache.CacheStore;
import com.selrozo.movescount.storage.util.StorageId;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.If;
import com.selrozo.movescount.util.SelectImageUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;

public class AddPhotoFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    @Inject CacheStore cacheStorage;
    @Inject MediaRepository mediaStorage;
    @Inject MoveRepository headerStorage;

    @Inject ActivityHelper activityHelper;

    private AddPhotoAdapter adapter;
    private MoveHeader header = null;
    private AddPhotosListener listener;
    /**
     * Falls back to 8 only when the fragment has no arguments; otherwise onCreateView replaces it
     * with the value given to newInstance.
     */
    private int maxPhotoCount = 8;
    /**
     * Created once in onCreate and handed to the adapter, so it outlives view recreation;
     * appendPhotos grows this same list.
     */
    private List<PhotoItem> photos;
    /**
     * Set after the first load so that a recreated view does not query the image store again and
     * duplicate the album photos.
     */
    private boolean albumPhotosLoaded = false;

    @BindView(R.id.add_photos_gridview) GridView gridView;
    @BindView(R.id.add_photos_error_text) TextView errorTextView;
    @BindView(R.id.add_photos_count_text) TextView countTextView;

    /**
     * The header id is stored as a string because onCreateView rebuilds a StorageId from it and
     * reloads the header. The header must therefore be non-null and have an id.
     */
    public static AddPhotoFragment newInstance(MoveHeader header, int maxPhotoCount) {
        final AddPhotoFragment fragment = new AddPhotoFragment();

        final Bundle args = new Bundle();
        args.putString("localId", header.getId().toString());
        args.putInt("maxPhotoCount", maxPhotoCount);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Built here rather than in onCreateView, because onCreate runs once per fragment instance
        // while the view may be inflated several times.
        photos = new ArrayList<AddPhotoFragment.PhotoItem>();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_add_photo, container, false);
        ButterKnife.bind(this, view);

        final Activity activity = getActivity();
        // Injection must happen before headerStorage is used a few lines below. A host that is not
        // a ComponentSource fails fast.
        if (activity instanceof ComponentSource) {
            ((ComponentSource) activity).get().inject(this);
        } else {
            throw new IllegalArgumentException("Parent Activity does not implement " +
                                               "ActivityComponentHolder!");
        }

        final Bundle arguments = getArguments();

        // Without arguments, header stays null and maxPhotoCount keeps its default, so
        // onLoadFinished appends no album photos.
        if (arguments != null) {
            final StorageId localId = new StorageId(arguments.getString("localId"));
            header = headerStorage.getHeader(localId);
            maxPhotoCount = arguments.getInt("maxPhotoCount");
        }

        // The adapter shares the fragment's photos list, so selection flags set by the adapter are
        // the ones read when saving.
        adapter = new AddPhotoAdapter(getActivity(), photos);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Once the selected count reaches the limit (for example, 8 of 8), a tap only clears
            // the tapped photo's flag. Tapping an unselected photo then changes nothing, and
            // tapping a selected one frees a slot. Below the limit, a tap toggles normally.
            @Override
            public final void onItemClick(final AdapterView<?> parent, final View view, final int
                            position,
                                          final long id) {
                // max photo count reached: only allow deselecting
                if (maxPhotoCount - adapter.getSelectedPhotos().size() <= 0) {
                    // deselect photo
                    adapter.photos.get(position).selected = false;
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.toggleSelection(position);
                }

                // getView() is used because the click arrives after onCreateView has returned;
                // updateCountText ignores a null view.
                updateCountText(getView());
            }
        });


        updateCountText(view);

        // read photos from album
        if (!albumPhotosLoaded) {
            // Loader id 0 must match the single case in onCreateLoader and the destroyLoader call
            // in onLoadFinished.
            getLoaderManager().initLoader(0, null, this);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.getUserVisibleHint()) {
            Analytics.logEvent("Did navigate to PhotoViewerView");
        }

        updateActionBar();
    }

    @Override
    public void onCreateOptionsMenu(
            final Menu menu, final MenuInflater
                    inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Removes items already in the menu before inflating this fragment's own, so only the
        // add-photo and home actions remain.
        menu.clear();
        inflater.inflate(R.menu.menu_add_photos, menu);

        updateActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // While the fragment is not visible, menu handling is left to the default implementation.
        if (!this.getUserVisibleHint()) {
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId()) {
        // home
        case android.R.id.home:

            // Each selected photo is stored against the move's id with its capture time and
            // coordinates. An empty returned key means the item was not saved; the loop still
            // continues with the rest.
            for (final PhotoItem photo : adapter.getSelectedPhotos()) {
                final String key = mediaStorage.addMedia(photo.path, header.getId(), photo
                                .takenAt, photo.latitude,
                                                                photo.longitude).value;

                if (!If.notEmpty(key)) {
                    new StringBuilder("Could not save media: ").append(photo.path);
                }
            }

            // Order matters: the host is told about the selection first, then given the discarded
            // callback, and only then is this screen popped by the back press.
            listener.onPhotosSelected();

            // The host's "discarded" callback shows the details screen again and reloads its
            // media, so the photos just saved appear there.
            listener.onPhotosDiscarded();

            getActivity().onBackPressed();

            return true;

        case R.id.action_add_photo:

            // Starts image selection with this fragment as host. onActivityResult handles request
            // codes 3 and 7.
            SelectImageUtils.selectImage(getActivity(), AddPhotoFragment.this, true, null);

            return true;
        }

        // Any other item id is also reported as handled.
        return true;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // check listener
        try {
            // The host activity must implement AddPhotosListener. The cast failure is rethrown
            // with a message naming the activity.
            listener = (AddPhotosListener) activity;
        }

        catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " +
                                         "AddPhotosListener");
        }
    }

    /**
     * Returns only the rows whose DATE_TAKEN falls in the half-open interval [moveStart, moveStart
     * + duration). The duration is in seconds and is truncated to whole seconds. For example, with
     * a start of 10:00 and a duration of 3600.0, the interval length is 3600 × 1000 = 3,600,000
     * ms, so a photo taken at 10:59:59 is kept and one taken at 11:00:00 is not.
     */
    private List<PhotoItem> queryPhotos(final Cursor cursor, final DateTime moveStart, final
    Double moveDuration) {
        final List<PhotoItem> photos = new ArrayList<PhotoItem>();

        // A null or empty cursor yields an empty list.
        if ((cursor != null) && cursor.moveToFirst()) {
            final Interval moveInterval =
                            new Interval(moveStart, new Duration(moveDuration.intValue() *
                                                                 1000));
            final int columnIndexPath = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            final int columnIndexDateTaken = cursor.getColumnIndex(MediaStore.Images.Media
                            .DATE_TAKEN);
            final int columnIndexPathLat = cursor.getColumnIndex(MediaStore.Images.Media
                            .LATITUDE);
            final int columnIndexPathLong = cursor.getColumnIndex(MediaStore.Images.Media
                            .LONGITUDE);

            do {
                final PhotoItem photo = new PhotoItem();

                try {
                    final String filePath = cursor.getString(columnIndexPath);
                    // DATE_TAKEN holds epoch milliseconds, which DateTime takes directly.
                    final DateTime dateTaken = new DateTime(cursor.getLong(columnIndexDateTaken));

                    // only photos taken during the move
                    if (moveInterval.contains(dateTaken)) {
                        // read photo data
                        photo.path = filePath;
                        photo.takenAt = dateTaken;

                        // Coordinates are read in their own try so that a failure there still
                        // keeps the photo. Any coordinate not read stays null.
                        try {
                            photo.latitude = cursor.getDouble(columnIndexPathLat);
                            photo.longitude = cursor.getDouble(columnIndexPathLong);
                        }

                        catch (final CursorIndexOutOfBoundsException e) {
                            new StringBuilder("CursorIndexOutOfBounds: ").append(e.getMessage());
                        }

                        // add to list
                        photos.add(photo);
                    }

                } catch (final CursorIndexOutOfBoundsException e) {
                    new StringBuilder("CursorIndexOutOfBounds: ").append(e.getMessage());
                }
            } while (cursor.moveToNext());
        }

        return photos;
    }

    /**
     * The view argument serves only as a check that the view exists; the bound text fields are
     * what get updated.
     */
    private void updateCountText(final View view) {
        if (view == null) {
            return;
        }

        final String text;

        // With no photos at all, the error text replaces the count.
        if ((photos == null) || (photos.size() == 0)) {
            countTextView.setVisibility(View.GONE);
            errorTextView.setVisibility(View.VISIBLE);
        } else {
            countTextView.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.GONE);

            // For example, with max 8 and 3 selected, 5 is formatted into the count string. With 8
            // or more selected, the "full" text is shown instead.
            final int photosLeft = maxPhotoCount - adapter.getSelectedPhotos().size();

            if (photosLeft <= 0) {
                text = getText(R.string.text_add_photos_count_full).toString();
            } else {
                text = String.format(getText(R.string.text_add_photos_count).toString(),
                                     photosLeft);
            }

            countTextView.setText(text);
        }
    }

    public interface AddPhotosListener {
        void onPhotosSelected();

        void onPhotosDiscarded();
    }

    /**
     * Non-static inner class with public mutable fields that the adapter reads and flips directly.
     * latitude and longitude stay null when unknown, and photos picked by the user carry only a
     * path.
     */
    public final class PhotoItem {
        public String path = null;
        public DateTime takenAt = null;
        public Double latitude = null;
        public Double longitude = null;
        public boolean selected = false;
    }

    /**
     * Only id 0 produces a loader: all external images, with no selection and no sort order, and
     * only the four columns that queryPhotos reads. Any other id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        Loader<Cursor> loader = null;

        switch (id) {
        case 0:
            final String[] projection = {
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE
            };

            final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            loader =
                            new CursorLoader(getActivity(), uri, projection, null,
                                             null, null);

            break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        // Even when there is no header and nothing is appended, the load is marked done.
        if (header != null) {
            appendPhotos(queryPhotos(cursor, header.LocalStartTime, header.Duration), false);
        }
        albumPhotosLoaded = true;

        // Destroying the loader stops further cursor deliveries, so the album is filtered and
        // appended only once.
        getLoaderManager().destroyLoader(0);
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 3 returns a single image URI. Request 7 returns a list of file paths in the
        // "photoPaths" extra, which are tagged with the authority "camera".
        switch (requestCode) {

        case 3:

            if (resultCode == Activity.RESULT_OK) {
                final Uri uri = data.getData();
                String authority = uri.getAuthority();
                // A null authority becomes "" so that the equals check below cannot throw.
                if (authority == null) {
                    authority = "";
                }

                String.format("onActivityResult authority = %s, uri = %s", authority,
                              uri.toString());

                // A URI from the "media" authority is resolved to a file path. Any other URI is
                // kept as its string form.
                if (authority.equals("media")) {
                    final String filePath = SelectImageUtils.getPath(uri, getActivity());
                    addPhotoPath(filePath, authority);
                } else {
                    addPhotoPath(uri.toString(), authority);
                }
            }

            break;

        case 7:

            if (resultCode == Activity.RESULT_OK) {
                addPhotoPaths(data.getStringArrayListExtra("photoPaths"), "camera");
            }

            break;

        default:
            break;
        }
    }

    /**
     * Wraps a single path in a list so that both result cases share addPhotoPaths.
     */
    private void addPhotoPath(final String path, final String imageAuthority) {
        final ArrayList<String> paths = new ArrayList<String>();
        paths.add(path);
        addPhotoPaths(paths, imageAuthority);
    }

    /**
     * A null list is ignored. Each path is logged to analytics, then added unselected only if the
     * media repository reports it as valid; otherwise a toast is shown. The survivors are appended
     * and auto-selected.
     */
    private void addPhotoPaths(final ArrayList<String> paths, final String imageAuthority) {
        if (paths != null) {
            final List<PhotoItem> photos = new ArrayList<AddPhotoFragment.PhotoItem>();

            for (final String path : paths) {

                String imageType = "content";
                if (path == null) {
                    imageType = "null";
                } else {
                    // The analytics type is the extension, including the dot, only for "media"
                    // authorities. For example, "/sdcard/DCIM/a.jpg" gives ".jpg" under "media"
                    // but "content" under "camera", and a null path gives "null".
                    final int publicDirId = path.lastIndexOf(".");

                    if (imageAuthority.startsWith("media") && (publicDirId >= 0)) {
                        imageType = path.substring(publicDirId);
                    }
                }

                Analytics.newEvent("Add Photo").putParam("imageType", imageType)
                                .putParam("imageAuthority", imageAuthority).send();

                if (mediaStorage.hasMedia(path)) {
                    final PhotoItem photo = new PhotoItem();
                    photo.path = path;
                    photo.selected = false;
                    photos.add(photo);
                } else {
                    // notify user that the image was not valid
                    Toast.makeText(getActivity(), getResources().getText(R
                                    .string.error_invalid_image), Toast
                                                    .LENGTH_LONG)
                                    .show();
                }
            }

            appendPhotos(photos, true);
        }
    }

    /**
     * The starting size is captured before addAll so that selection begins at the first new item.
     * The loop bound compares positions with maxPhotoCount, not the current selected count. For
     * example, with 3 existing photos, 2 new ones and a maximum of 8, positions 3 and 4 are
     * toggled; with 9 existing photos, none are.
     */
    private void appendPhotos(final List<PhotoItem> newPhotos, final boolean selectAdded) {
        final int size = photos.size();

        photos.addAll(newPhotos);

        adapter.photos = photos;
        // Thumbnails are generated for the grown list before the grid is told to redraw.
        adapter.generateThumbnails();
        adapter.notifyDataSetChanged();

        final int count = adapter.getCount();

        if (selectAdded) {
            for (int i = size; (i < maxPhotoCount) && (i < count); i++) {
                adapter.toggleSelection(i);
            }
        }

        updateCountText(getView());
    }

    /**
     * The host must be an AppCompatActivity. The bar colour comes from the move's ActivityID as a
     * string, and the home icon becomes the done icon that triggers the save in
     * onOptionsItemSelected.
     */
    private void updateActionBar() {
        final AppCompatActivity activity = ((AppCompatActivity)
                        getActivity());

        final ActionBar actionBar = activity.getDelegate().getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.title_fragment_add_photos));
            actionBar.setBackgroundDrawable(new ColorDrawable(activityHelper.getActivityColor(Integer.toString(header
                            .ActivityID))));
            actionBar.setHomeAsUpIndicator(R.drawable.ic_done_white_24dp);
        }
    }
}
