/*
 * Shows the user's activities in a vertical pager so one can be picked for a manual move, and
 * reports the pick to the host activity. onAttach requires the host to implement
 * OnAddManualMoveSelectedListener. onCreateView binds views, gets dependencies injected from the
 * host's component, sets up the action bar and builds the adapter from the profile's activities.
 * onNext reads the current page's label and hands it to the listener. onDestroyView releases the
 * view bindings.
 */
package com.selrozo.movescount.manualmove.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.selrozo.movescount.adapter.ActivityNameAdapter;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.ComponentSource;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.util.ActivityHelper;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ManualMoveSelectionFragment extends Fragment {

    @BindView(R.id.all_activities_viewpager)
    VerticalViewPager viewPager;

    private OnAddManualMoveSelectedListener listener;
    private ActivityNameAdapter adapter;
    private Unbinder unbinder;

    @Inject
    UserProfile storage;
    @Inject
    ActivityHelper activityHelper;

    public ManualMoveSelectionFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks the interface fails at attach time with ClassCastException, so onNext
        // can use listener without a null check.
        if (context instanceof OnAddManualMoveSelectedListener) {
            listener = (OnAddManualMoveSelectedListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement OnAddManualMoveSelectedListener");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_manual_move_selection, container, false);
        // Binding runs before injection; viewPager is set here and used below once the injected
        // helpers exist.
        unbinder = ButterKnife.bind(this, rootView);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Injection happens here rather than in onAttach, so storage and activityHelper stay null
        // until onCreateView reaches this point. A host without ComponentSource throws.
        if (activity instanceof ComponentSource) {
            ((ComponentSource) activity).get().inject(this);
        } else {
            throw new IllegalArgumentException("Parent Activity does not implement ActivityComponentHolder!");
        }

        ActionBar actionBar = activity.getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            actionBar.setTitle(R.string.manual_move);
        }

        // The profile's activities are copied into a new list before the call. The "secondscreen"
        // id is removed from the result so it never appears as a page; remove drops only its first
        // occurrence.
        List<String> myActivityIds = activityHelper.getAllActivityIds(new ArrayList<>(storage.getActivities()));
        myActivityIds.remove("secondscreen");
        adapter = new ActivityNameAdapter(getActivity(), activityHelper, myActivityIds);
        viewPager.setClipToPadding(false);
        // Up to ten pages on each side of the current one stay attached, so the adapter can still
        // adjust them while scrolling.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Each scroll step passes the current page and the fraction moved toward the next
                // one; halfway from page 2 to page 3 gives position 2 and offset 0.5.
                adapter.applyPageOffset(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logging only when the user visible hint is set keeps a hidden fragment from counting as
        // a visit on resume.
        if (getUserVisibleHint()) {
            Analytics.logEvent("Did navigate to ManualMoveSelectionView");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view that was never bound. Nulling afterwards keeps a second
        // call from unbinding again, which would throw.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @OnClick
    public void onBack() {
        // getActivity returns null once the fragment is detached, so a late click does nothing.
        Activity context = getActivity();
        if (context != null) {
            context.onBackPressed();
        }
    }

    @OnClick
    public void onNext() {
        // The adapter's label for the page currently shown is what the listener receives as the
        // activity id.
        String currentActivity = adapter.getLabel(viewPager.getCurrentItem());
        listener.onManualMoveSelected(currentActivity);
    }

    public interface OnAddManualMoveSelectedListener {
        /**
         * Called when an activity in the list is selected.
         *
         * @param activityId Activity ID
         */
        void onManualMoveSelected(String activityId);
    }
}
