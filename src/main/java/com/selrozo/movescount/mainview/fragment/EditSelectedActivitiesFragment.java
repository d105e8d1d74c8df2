/*
 * Lists the available activities with the user's selections and lets a tap toggle one.
 * onCreateView takes dependencies from the host activity, reads the selected ids from the profile
 * and builds the adapter from getActivityHeaders. Each id the adapter's click subject emits flips
 * membership in selectedIds. The headers are then rebuilt so the list redraws, and the whole
 * selection is written at once under ACTIVITIES. onDestroyView cancels the click subscription and
 * unbinds the views.
 */
package com.selrozo.movescount.mainview.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.ComponentSource;
import com.selrozo.movescount.mainview.adapter.SelectedActivitiesAdapter;
import com.selrozo.movescount.model.ActivityHeader;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.util.ActivityHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

import rx.Subscription;
import rx.functions.Action1;

public class EditSelectedActivitiesFragment extends Fragment {

    private Unbinder unbinder;
    private Subscription subscription;
    /**
     * The selection read from profile in onCreateView. Taps change this set in place, and each
     * save writes all of it.
     */
    private Set<String> selectedIds;

    @BindView(R.id.activities_list) RecyclerView activityList;

    ActivityHelper activityHelper;
    UserProfile profile;
    private SelectedActivitiesAdapter adapter;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
        final View view = inflater.inflate(R.layout.fragment_edit_activities, container, false);

        FragmentActivity activity = getActivity();
        if (activity instanceof ComponentSource) {
            ((ComponentSource) activity).get().inject(this);
        } else {
            throw new IllegalArgumentException("Holding activity does not implement ActivityComponentHolder");
        }

        unbinder = ButterKnife.bind(this, view);

        // Must be set before getActivityHeaders runs, because that method marks each header as
        // selected from this set.
        selectedIds = profile.getActivities();
        adapter = new SelectedActivitiesAdapter(getContext(), activityHelper, getActivityHeaders());
        activityList.setLayoutManager(new LinearLayoutManager(getActivity()));
        activityList.setAdapter(adapter);
        // Each emission is an activity id; tapping a selected id removes it, and tapping any other
        // id adds it.
        subscription = adapter.clickSubject.subscribe(new Action1<String>() {
            @Override
            public void call(String activityId) {
                if (selectedIds.contains(activityId)) {
                    selectedIds.remove(activityId);
                }
                else {
                    selectedIds.add(activityId);
                }
                // The headers are rebuilt rather than patched, so the selected flags and the sort
                // order are both recomputed.
                adapter.activities = getActivityHeaders();
                adapter.notifyDataSetChanged();
                // Each tap gets a new editor that is applied right away, so no change waits for a
                // lifecycle callback.
                UserProfile.ProfileEditor editor = profile.edit();
                // An empty selection is stored as activity "1"
                String activities = selectedIds.isEmpty() ? "[\"1\"]" : new JSONArray(selectedIds).toString();
                editor.editor.putString("ACTIVITIES", activities);
                editor.edited = true;
                editor.apply();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        activity.setTitle(R.string.preferencescreen_title_my_activities);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
    
    /**
     * Creates list of selectable (and selected) activity headers.
     * @return list of headers
     */
    private List<ActivityHeader> getActivityHeaders() {
        List<ActivityHeader> headers = new ArrayList<>();
        for (String id : activityHelper.getActivityIds()) {
            // The id secondscreen is never offered in the list.
            if (!"secondscreen".equals(id)) {
                String name = activityHelper.getActivityNameById(id);
                String groupId = activityHelper.getActivityGroupId(id);
                headers.add(new ActivityHeader(activityHelper, id, name, groupId, selectedIds.contains(id)));
            }
        }
        Collections.sort(headers, new Comparator<ActivityHeader>() {
            @Override
            public int compare(ActivityHeader lhs, ActivityHeader rhs) {
                // Sort by group id
                int diff = lhs.getGroupId() - rhs.getGroupId();
                // Groups are compared by subtraction, e.g. group 2 against group 5 gives -3, so
                // lower groups come first; equal groups fall back to title order.
                if (diff == 0) {
                    // Sort by title if group is same
                    return lhs.getTitle().compareTo(rhs.getTitle());
                }
                return diff;
            }
        });
        return headers;
    }
    
}
