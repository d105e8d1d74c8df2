/*
 * Shows the stored move headers in a list and opens a details screen for the header that is
 * tapped. onCreate reads the filter id from the arguments that newInstance sets. onCreateView
 * binds the list, injects moveStorage and metricFormatter from the parent activity, and then calls
 * loadMoves, which builds a MoveHistoryAdapter over the stored headers and filters it by that id.
 * While the fragment is resumed it listens to moveStorage, and each change rebuilds the adapter
 * through the same loadMoves path. The parent must implement ComponentSource and, for onResume, be
 * an AppCompatActivity.
 */
package com.selrozo.movescount.mainview.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.selrozo.movescount.adapter.MoveHistoryAdapter;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.ComponentSource;
import com.selrozo.movescount.format.MetricFormatter;
import com.selrozo.movescount.mainview.activity.MoveDetailsActivity;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.storage.StorageTable;

import java.util.List;

public class MovesListFragment extends Fragment implements StorageTable.ChangeListener {
    @BindView(R.id.list)
    ListView mListView;

    MetricFormatter metricFormatter;

    MoveRepository moveStorage;

    /**
     * Replaced as a whole on each loadMoves call and null until the first load.
     */
    private List<MoveHeader> moves = null;
    private MoveHistoryAdapter adapter = null;

    /**
     * Passed as it is to the adapter's filter, and stays null when the fragment was created
     * without arguments.
     */
    private String filterId;

    /**
     * Stores filterId under the key "activityFilterId" that onCreate reads back, so the value
     * comes back when the framework recreates the fragment from its arguments.
     */
    public static MovesListFragment newInstance(String filterId) {
        MovesListFragment fragment = new MovesListFragment();
        Bundle args = new Bundle();
        args.putString("activityFilterId", filterId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the framework never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            this.filterId = getArguments().getString("activityFilterId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_moves_list, container, false);
        ButterKnife.bind(this, view);

        // Injection must happen before loadMoves, which reads moveStorage and metricFormatter.
        FragmentActivity activity = getActivity();
        // Any other parent makes the fragment fail here, before moveStorage is ever read.
        if (activity instanceof ComponentSource) {
            ((ComponentSource) activity).get().inject(this);
        } else {
            throw new IllegalArgumentException("Parent Activity does not implement ActivityComponentHolder!");
        }

        loadMoves();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreateView already ran loadMoves on the main thread, where runOnUiThread runs its
        // block at once, so adapter is normally set by now.
        mListView.setAdapter(adapter);
    }

    @OnItemClick(R.id.list)
    void onListClicked(int position) {
        MoveHeader header = adapter.getHeader(position);
        // A null header ends the click without opening any screen.
        if (header == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), MoveDetailsActivity.class);
        // The details screen receives the header id as a string under "localId".
        intent.putExtra("localId", header.getId().toString());
        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only a fragment that is currently visible to the user adds its menu items, so a hidden
        // fragment in the same activity adds none.
        if (getUserVisibleHint()) {
            inflater.inflate(R.menu.menu_moves_list, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Throws ClassCastException unless the parent activity is an AppCompatActivity.
        final android.support.v7.app.ActionBar actionBar = ((android.support.v7.app.AppCompatActivity) getActivity()).getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_fragment_moves_list);
        }

        // The listener is added here and removed in onPause, so store changes reload the list only
        // while the fragment is resumed.
        moveStorage.addChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        moveStorage.removeChangeListener(this);
    }

    private void loadMoves() {

        final Activity activity = getActivity();

        // With no activity attached there is nothing to post to, so the reload is dropped.
        if (activity != null) {
            // Posting to the main thread lets onChanged call this from any thread, while the list
            // and adapter are touched only on the main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    moves = moveStorage.getStoredHeaders();

                    // A new adapter is built on every load instead of the old one being updated.
                    adapter = new MoveHistoryAdapter(getActivity(), metricFormatter, moves, null);
                    // Filtering by filterId, which may be null, goes through the adapter's Android
                    // Filter, so the rows shown follow the filter result and not every stored
                    // header.
                    adapter.getFilter().filter(filterId);

                    // mListView is null before binding and after unbinding, so in those cases the
                    // adapter is only kept for onViewCreated to attach.
                    if (mListView != null) {
                        mListView.setAdapter(adapter);
                    }
                }
            });
        }
    }

    @Override
    public void onChanged() {
        loadMoves();
    }

}
