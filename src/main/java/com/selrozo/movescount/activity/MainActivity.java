/*
 * Hosts the app's main screen: onCreate puts the Me fragment into content_frame as the root
 * back-stack entry, and showFragment then adds the move, moves-list, edit-profile and add-photo
 * fragments above it. Each of these is keyed by a tag that is also its back-stack name. A
 * back-stack listener reads the top entry's name to set the toolbar title, background and home
 * indicator and to refresh the fragment now on top. onBackPressed and onOptionsItemSelected both
 * treat a stack of one entry as the root. In analytics mode fragment changes are only logged, and
 * updateBackground fetches a newer background image with Picasso, stores it and passes it to the
 * Me fragment.
 */
package com.selrozo.movescount.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.controller.AccountController;
import com.selrozo.movescount.dagger.ActivityInjector;
import com.selrozo.movescount.fragment.EditProfileContainerFragment;
import com.selrozo.movescount.fragment.MediaPickerFragment;
import com.selrozo.movescount.fragment.MeFragment;
import com.selrozo.movescount.fragment.MoveDetailsFragment;
import com.selrozo.movescount.fragment.MovesListFragment;
import com.selrozo.movescount.model.MediaResource;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.service.MoveService;
import com.selrozo.movescount.storage.ImageStorage;
import com.selrozo.movescount.storage.PreferenceStorage;
import com.selrozo.movescount.storage.ProfileStorage;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Main view activity.
 *
 * @see android.app.Activity
 */
public class MainActivity extends BaseActivity implements MediaPickerFragment.AddPhotoListener,
        MeFragment.MeFragmentListener, MoveDetailsFragment.Callbacks {

    // ========================================================================= CONSTANT(S)
    private static final String TAG = MainActivity.class.getSimpleName();

    // ========================================================================= MEMBER VARIABLE(S) (State)

    PreferenceStorage preferences;
    /**
     * These fields, like preferences above, are package-private and unassigned here; they are left
     * for injectDependencies to fill, and profile supplies the toolbar title.
     */
    ProfileStorage.SettingsStorage profile;
    AccountController accountController;
    ImageStorage imageStorage;

    /**
     * Set in onCreate only outside analytics mode, so it stays null in analytics mode; callers
     * check it or, in the back-stack listener, catch the resulting exception.
     */
    private MeFragment meFragment = null;

    /** Picasso keeps only a weak reference to a Target, so the background target is held here. */
    private com.squareup.picasso.Target backgroundTarget;

    // ========================================================================= MEMBER METHOD(S)

    @Override
    protected final void injectDependencies(ActivityInjector injector) {
        injector.inject(this);
    }

    /**
     * Click handlers take a View argument, the signature android:onClick requires; each one only
     * opens an activity or the edit-profile screen.
     */
    public void onAddWatchClicked(View view) {
        openActivity(AmbitActivity.class);
    }

    public void onAddHRSensorClicked(View view) {
        openActivity(HRSensorActivity.class);
    }

    public void onEditProfileClicked(View view) {
        showEditProfile();
    }

    public void onTourMenuButtonClicked(View view) {
        openActivity(TourActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FragmentManager.OnBackStackChangedListener backStackChangeHandler = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                String topMostTag = null;

                // The root Me entry is itself on the back stack, so a count of zero means no entry
                // exists yet and nothing is updated.
                int stackCount = getFragmentManager().getBackStackEntryCount();
                if (stackCount != 0) {
                    // Back navigation is enabled when more than the root fragment is in the back stack
                    setBackNavigationEnabled(stackCount > 1);

                    // An entry's name is the tag passed to addToBackStack, so these checks only
                    // work while the tags stay the same strings; "MoveDetails" and
                    // "AddPhotoFragment" are literals here and in showMoveDetails and
                    // showAddPhoto, and they must stay in step.
                    topMostTag = getFragmentManager().getBackStackEntryAt(stackCount - 1).getName();
                    if (MeFragment.class.getSimpleName().equals(topMostTag)) {
                        setToolbarTitle(profile.getDisplayName()); // Update title string to actual configured name
                        setToolbarBackground(new ColorDrawable(ContextCompat.getColor(MainActivity.this,
                                R.color.selrozo_background)));
                        try {
                            meFragment.setUserVisibleHint(true);
                        } catch (NullPointerException npex) {
                            // The Me fragment may not have been created.
                        }
                    } else if (EditProfileContainerFragment.class.getSimpleName().equals(topMostTag)
                            || "AddPhotoFragment".equals(topMostTag)) {
                        // Edit profile and add photo both get the check-mark home indicator; the
                        // title and background are left as they were.
                        setHomeIndicator(R.drawable.ic_done_white_24dp);

                    } else if (MovesListFragment.class.getSimpleName().equals(topMostTag)) {
                        setToolbarTitleRes(R.string.title_fragment_moves_list);

                        setToolbarBackground(new ColorDrawable(ContextCompat.getColor(MainActivity.this,
                                R.color.selrozo_background))); // Reset actionbar background

                        // Force the update of the visible fragment.
                        MovesListFragment fragment = (MovesListFragment) getFragmentManager()
                                .findFragmentByTag(MovesListFragment.class.getSimpleName());
                        if (fragment != null) {
                            fragment.setUserVisibleHint(true);
                        }
                    } else if ("MoveDetails".equals(topMostTag)) {
                        // Restores the back arrow, which the edit or add-photo branch above may
                        // have replaced with the check icon.
                        setHomeIndicator(R.drawable.ic_arrow_back_white_24dp);

                        // Force the update of the visible fragment.
                        MoveDetailsFragment fragment = (MoveDetailsFragment) getFragmentManager()
                                .findFragmentByTag("MoveDetails");
                        if (fragment != null) {
                            fragment.setUserVisibleHint(true);
                            // refreshView is called as well as the visibility hint, so the details
                            // redraw when they become the top entry again.
                            fragment.refreshView();
                        }
                    }
                }
            }
        };

        // Registered before the first transaction is committed, so the initial Me entry also
        // passes through the handler.
        getFragmentManager().addOnBackStackChangedListener(backStackChangeHandler);
        if (isAnalyticsMode) {
            Analytics.log(TAG, MeFragment.class.getSimpleName());
        } else {
            // After recreation the framework restores the Me fragment under its tag; looking it up
            // first avoids adding a second copy and a second root entry.
            meFragment = (MeFragment) getFragmentManager().findFragmentByTag(MeFragment.class.getSimpleName());

            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            // Show the Me fragment.
            if (meFragment == null) {
                meFragment = MeFragment.newInstance();

                transaction.add(R.id.content_frame, meFragment, MeFragment.class.getSimpleName())
                        .addToBackStack(MeFragment.class.getSimpleName());
            } else {
                transaction.show(meFragment);
            }
            setToolbarTitle(profile.getDisplayName()); // Update title string to actual configured name
            transaction.commit();
        }


        // When state is restored the Me fragment is only shown, which adds no back-stack entry and
        // so fires no change event; the handler is run directly to set the toolbar for whatever
        // entry is on top.
        if (savedInstanceState != null) {
            backStackChangeHandler.onBackStackChanged();
        }
    }

    @Override
    public void onBackPressed() {

        // Three cases in order: a details map in single view leaves that view; with two or more
        // entries, e.g. Me plus MoveDetails, the top one is popped back to Me; with only the Me
        // entry the activity finishes, so the root entry is never popped.
        MoveDetailsFragment moveDetailsFragment = (MoveDetailsFragment) getFragmentManager().findFragmentByTag("MoveDetails");
        // If the move details map view is in a single view state, do not leave the fragment and let the Fragment handle the back press.
        if (moveDetailsFragment != null && moveDetailsFragment.singleViewMode) {
            moveDetailsFragment.exitSingleView();
        } else if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Does nothing when a fragment with this tag already exists, so a repeated tap stacks no
     * duplicate and the new instance is dropped. Uses add rather than replace, so the fragments
     * below stay in content_frame, and the Me fragment is told it is no longer visible. The
     * animations slide the new fragment in on entry and out on pop, with none for the fragment
     * underneath.
     */
    private void showFragment(Fragment fragment, String tag) {
        if (isAnalyticsMode) {
            Analytics.log(TAG, tag);
        } else {
            FragmentManager fm = getFragmentManager();
            Fragment fragmentCheck = fm.findFragmentByTag(tag);
            if (fragmentCheck == null) {
                FragmentTransaction transaction = fm.beginTransaction();
                if (areAnimationsEnabled()) {
                    transaction.setCustomAnimations(R.animator.slide_in, 0, 0, R.animator.slide_out);
                }
                transaction
                        .add(R.id.content_frame, fragment, tag)
                        .addToBackStack(tag);
                if (meFragment != null) {
                    meFragment.setUserVisibleHint(false);
                }
                transaction.commit();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If there's more than the root fragment in the stack the back action is handled by the onBackPressed.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            // Reports the item as not handled and skips the superclass handling.
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    //--------------------
    // Move fragments
    //--------------------
    @Override
    public final void showMoveDetails(MoveHeader move) {
        showFragment(MoveDetailsFragment.newInstance(move), "MoveDetails");
    }

    @Override
    public final void showMovesList(String tag) {
        // The tag is only passed to the fragment's factory; the fragment tag and back-stack name
        // are always the class name, so only one moves list can be stacked at a time.
        showFragment(MovesListFragment.newInstance(tag), MovesListFragment.class.getSimpleName());
    }

    //--------------------
    // Edit fragments
    //--------------------
    @Override
    public final void showEditProfile() {
        // Show Edit profile
        if (accountController.isLoggedIn) {
            // Only reached when accountController.isLoggedIn is true; otherwise the call does
            // nothing, not even the analytics log.
            showFragment(EditProfileContainerFragment.newInstance(), EditProfileContainerFragment.class.getSimpleName());
        }
    }

    //--------------------
    // Media & photo
    //--------------------

    @Override
    public final void updateBackground(final MediaResource media) {
        // Nothing changes unless media carries both a creation date and an original URI.
        if(media == null || media.CreatedDate == null || media.URIOriginal == null)
            return;

        // With no saved timestamp any valid media is accepted; a media date equal to the saved one
        // fails isAfter and is skipped as well.
        DateTime savedDate = preferences.getBackgroundTimestamp();
        if(savedDate != null && !media.CreatedDate.isAfter(savedDate))    // If media resource is older than cached image, do not replace the background.
            return;

        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.S");
        // Stores the media's creation time as text in the pattern above, written with apply()
        // before the image download starts.
        preferences.sharedPreferences.edit().putString("BACKGROUND_TIMESTAMP", formatter.print(media.CreatedDate)).apply();
        // Each call assigns its own target to the field, replacing the target of any earlier call.
        com.squareup.picasso.Picasso.with(this).load(media.URIOriginal).into(backgroundTarget = new com.squareup.picasso.Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
                // The bitmap is written to image storage under "background". Only if that save
                // succeeds is it read back through the Me fragment's imageStorage and applied to
                // that fragment's view.
                if(imageStorage.saveImage(bitmap, "background")) {
                    MeFragment fragment = meFragment;
                    Bitmap storedBitmap = fragment.imageStorage.loadImage("background");
                    if (storedBitmap != null) {
                        fragment.setBackgroundImage(fragment.getView(), storedBitmap);
                    }
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // Loading failures are ignored.
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
    }

    @Override
    public final void showAddPhoto(MoveHeader moveHeader, int index) {
        showFragment(MediaPickerFragment.newInstance(moveHeader, index), "AddPhotoFragment");
    }

    //--------------------
    // Services
    //--------------------

    @Override
    public final void startMoveService() {
        // Starts MoveService with an explicit intent.
        startService(new Intent(this, MoveService.class));
    }


    // ====================================================================... INNER CLASS(ES)
    public enum ActivityId {

        /**
         * Constants map to fixed ints from 1001 to 1021 in declaration order; Unknown (1001) is
         * also the fallback of fromValue.
         */
        Unknown(1001),
        AmbitActivity(1002),
        AmbitPairingInstructionsActivity(1003),
        AmbitSportModesActivity(1004),
        CustomCameraActivity(1005),
        DramaActivity(1006),
        DramaSelectTimelineActivity(1007),
        HRBeltPairingInstructionsActivity(1008),
        HRSensorActivity(1009),
        LoginActivity(1010),
        MainActivity(1011),
        MoveActivity(1012),
        PreviewActivity(1013),
        SmartSensorUpdateActivity(1014),
        SplashScreenActivity(1015),
        SupportActivity(1016),
        SelrozoActivity(1017),
        TourActivity(1018),
        VideoShareActivity(1019),
        WorkoutPlannerActivity(1020),
        YouTubeShareActivity(1021);

        public final int value;

        ActivityId(int value) {
            this.value = value;
        }

        /**
         * Linear scan over all constants: 1011 returns MainActivity, while a value with no
         * constant, such as 0 or 1022, returns Unknown rather than null.
         */
        public static ActivityId fromValue(int value){

            for (ActivityId activity : ActivityId.values()) {
                if(activity.value == value){
                    return activity;
                }
            }

            return Unknown;
        }
    }
}
