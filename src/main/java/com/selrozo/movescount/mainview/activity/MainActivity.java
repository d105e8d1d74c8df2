/*
 * Main screen with a bottom bar that switches between the me and map fragments. onCreate inflates
 * the layout, builds an activity-scoped injector from the shared one and injects itself. It keeps
 * one instance of each fragment in a map keyed by class simple name. On the first creation in a
 * process it asks the drama service for its status and stores in preferences whether that service
 * is supported. The sync progress bar runs between onResume and onPause, and back presses first
 * pop the map fragment's own child back stack.
 */
package com.selrozo.movescount.mainview.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import com.selrozo.movescount.analytics.AppboyHelper;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.controller.ProgressController;
import com.selrozo.movescount.dagger.ActivityModule;
import com.selrozo.movescount.dagger.AppInjector;
import com.selrozo.movescount.dagger.ComponentSource;
import com.selrozo.movescount.dagger.InjectionHolder;
import com.selrozo.movescount.mainview.fragment.MapFragment;
import com.selrozo.movescount.mainview.fragment.MeFragment;
import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.rest.DramaService;

import java.util.HashMap;
import java.util.Map;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class MainActivity extends android.support.v7.app.AppCompatActivity implements ComponentSource {

    /**
     * Static, so it is shared by every instance in the process. It stays true across activity
     * recreations, which limits the status check to the first onCreate.
     */
    private static boolean initialized = false;

    SharedPreferences preferences;
    DramaService dramaService;
    RequestHelper serviceManager;

    @BindView(R.id.bottomBar)
    BottomBar bottomBar;
    @BindView(R.id.sync_progress_bar)
    ProgressBar syncProgressbar;
    private Map<String, Fragment> fragments;
    private ProgressController syncProgressController;

    private AppInjector component;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_main_layout);

        ActivityModule module = new ActivityModule(this);
        // The activity module wraps this activity, so the injector must be rebuilt in each
        // onCreate and assigned before get() is called.
        component = InjectionHolder.INSTANCE.injector.plus(module);
        // Injection fills preferences, dramaService and serviceManager. It must come before the
        // status request below, which uses all three.
        component.inject(this);

        // Binding must follow setContentView, because it looks the bar views up in the inflated
        // layout.
        ButterKnife.bind(this);

        fragments = new HashMap<>();

        // On a fresh start the me tab is shown first. On restore the fragment manager has already
        // re-created the shown fragment, so it is put back into the cache under its tag, and a
        // later selectTab reuses it instead of making a second instance. A fragment without a tag
        // is not cached.
        if (savedInstanceState == null) {
            selectTab(R.id.tab_me);
        } else {
            // get previous fragment
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if( currentFragment != null &&
                currentFragment.getTag() != null) {
                fragments.put(currentFragment.getTag(), currentFragment);
            }
        }

        // Created after ButterKnife.bind so the progress bar field is set. onResume relies on this
        // instance existing.
        syncProgressController = new ProgressController(syncProgressbar);

        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int id) {
                selectTab(id);
            }
        });

        if (initialized == false) {
            serviceManager
                    .request(dramaService.getStatus())
                    .done(new DoneCallback() {
                        @Override
                        public void onDone(Object result) {
                            // The result is cast to a retrofit2 Response. Only an HTTP 200 marks
                            // the service supported; any other code leaves the stored flag
                            // unchanged.
                            if(((retrofit2.Response) result).raw().code() == 200)
                                preferences.edit().putBoolean("drama_service_supported", true).commit();

                        }
                    })
                    .fail(new FailCallback() {
                        @Override
                        public void onFail(Object result) {
                            // Only a 410 status stores false. Other failures, such as a dropped
                            // connection, keep whatever value was stored before.
                            if(((NetworkError) result).statusCode == 410) {
                                preferences.edit().putBoolean("drama_service_supported", false).commit();
                            }
                        }
                    });
        }

        // Set whether or not the request succeeds, so later activities in this process do not
        // repeat the check.
        initialized = true;
    }

    @Override
    public AppInjector get() {
        return component;
    }

    /**
     * Maps a tab id to its fragment, creating and caching the fragment on first use, then replaces
     * the content frame with fade animations. Any id other than the me and map tabs throws
     * IllegalArgumentException.
     */
    private void selectTab(int id) {
        Class fragmentClass;
        Fragment fragment;

        switch (id) {
            case R.id.tab_me: {
                fragmentClass = MeFragment.class;
                // The cache key is the class simple name. A repeat selection of the same tab
                // reuses the same fragment object.
                fragment = fragments.get(MeFragment.class.getSimpleName());
                if(fragment == null) {
                    fragment = new MeFragment();
                    fragments.put(MeFragment.class.getSimpleName(), fragment);
                }
            } break;
            case R.id.tab_map: {
                fragmentClass = MapFragment.class;
                fragment = fragments.get(MapFragment.class.getSimpleName());
                if(fragment == null) {
                    fragment = new MapFragment();
                    fragments.put(MapFragment.class.getSimpleName(), fragment);
                }
            } break;
            default: {
                throw new IllegalArgumentException("Id not supported");
            }
        }

        // The tag is the class simple name. It is the same value as the cache key and the tag
        // onBackPressed looks up, so the three must stay in step.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(
                        R.anim.fade_in, R.anim.fade_out,
                        R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.content_frame, fragment, fragmentClass.getSimpleName())
                .commit();
    }

    @Override
    public void onBackPressed() {
        MapFragment mapFragment = (MapFragment) getSupportFragmentManager()
                .findFragmentByTag(MapFragment.class.getSimpleName());

        // Back first pops the map fragment's child back stack while that fragment is visible and
        // the stack holds entries. Only when the fragment is absent, hidden or has an empty stack
        // does the activity handle back normally.
        if(mapFragment != null && mapFragment.isVisible() && mapFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            mapFragment.getChildFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Progress tracking runs only while the activity is resumed, and onPause stops it again.
        syncProgressController.start();
        AppboyHelper.logAppboyEvent("HomeScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        syncProgressController.stop();
    }
}
