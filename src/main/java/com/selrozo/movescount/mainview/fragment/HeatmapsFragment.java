/*
 * Lists heatmaps in a recycler view, lets the user select at most one, and reports the choice to a
 * listener. The listener is the host activity or the parent fragment. onAttach finds the listener.
 * onCreateView injects dependencies, builds a HeatmapRouteHandler and restores the last selection.
 * onResume registers a HeatmapChangeListener with the handler's manager. The list arrives through
 * onItemsReady and titles through onTitleReady. A click updates the adapter, the stored id and the
 * listener together.
 */
package com.selrozo.movescount.mainview.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrozo.movescount.HeatmapUrls;
import com.selrozo.movescount.adapter.HeatmapMenuAdapter;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.ComponentSource;
import com.selrozo.movescount.manager.MapIdsSource;
import com.selrozo.movescount.routes.HeatmapChangeListener;
import com.selrozo.movescount.routes.HeatmapRouteHandler;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.view.ElementCallback;
import com.selrozo.movescount.view.ElementItem;

import java.util.List;

public class HeatmapsFragment extends Fragment implements HeatmapMenuAdapter.HeatmapItemViewHolder.OnHeatmapItemClickListener, ElementCallback {

    /**
     * Callbacks the host must provide: onHeatmapSelected receives the selected id or null,
     * onHeatmapSelectionChanged receives a display title, and getSelectedHeatmapId gives the
     * host's current selection.
     */
    public interface HeatmapSelectionListener {
        void onHeatmapSelected(String heatmapFragment);
        void onHeatmapSelectionChanged(String heatmapTitle);
        String getSelectedHeatmapId();
    }

    @Inject
    MapIdsSource manager;

    @BindView(R.id.dragview)
    View layout;
    @BindView(R.id.heatmap_recycler_view)
    RecyclerView heatmapRecyclerView;
    @BindView(R.id.heatmap_list_progressbar)
    View heatmapProgressbar;

    @Inject
    SettingsStore storage;

    private HeatmapMenuAdapter adapter;
    /**
     * Null means no heatmap is selected; storage holds that state as an empty string.
     */
    private String selectedHeatmapId = null;
    private HeatmapSelectionListener listener;
    private HeatmapRouteHandler presenter;

    public static HeatmapsFragment newInstance() {
        HeatmapsFragment fragment = new HeatmapsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof ComponentSource)) {
            throw new IllegalArgumentException("Parent Activity does not implement ActivityComponentHolder!");
        }
        ((ComponentSource)activity).get().inject(this);

        // Built with this fragment and the injected manager; onResume and onItemClick reach the
        // manager and the view through it.
        presenter = new HeatmapRouteHandler(this, manager);

        View rootView = inflater.inflate(R.layout.fragment_new_heatmaps, container, false);
        ButterKnife.bind(this, rootView);

        // A non-empty stored id wins. An empty string means nothing is stored, so the selection
        // from the listener found in onAttach is parsed instead.
        if(!storage.selectedHeatmapsId.get().isEmpty()) {
            selectedHeatmapId = storage.selectedHeatmapsId.get();
        } else {
            // nothing stored yet, take the selection held by the listener
            selectedHeatmapId = HeatmapRouteHandler.parseSelectedHeatmap(listener.getSelectedHeatmapId());
        }

        heatmapRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        heatmapRecyclerView.setLayoutManager(layoutManager);
        adapter = new HeatmapMenuAdapter(this);
        heatmapRecyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is tried first, then the parent fragment. If neither implements the
        // interface, the fragment cannot report selections and attaching fails.
        if (context instanceof HeatmapSelectionListener) {
            listener = (HeatmapSelectionListener) context;
        } else if (getParentFragment() != null && getParentFragment() instanceof HeatmapSelectionListener) {
            listener = (HeatmapSelectionListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement HeatmapsFragment.HeatmapSelectionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume, the listener's selection replaces the one restored in onCreateView.
        selectedHeatmapId = HeatmapRouteHandler.parseSelectedHeatmap(listener.getSelectedHeatmapId());
        // Each resume registers a new HeatmapChangeListener that wraps the handler.
        presenter.heatmapsManager.addListener(new HeatmapChangeListener(presenter));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public final void onItemClick(int position) {
        // clicking the selected item deselects it, locked items cannot be selected
        String newSelectedId;
        // Example: with position 2 selected, tapping 2 clears the selection. Tapping an unlocked
        // item 3 selects it and takes the id at the adapter's selected position. Tapping a locked
        // item gives null.
        if (adapter.selectedPosition == position) {
            adapter.setSelected(position, false);
            newSelectedId = null;
        } else if (!adapter.items.get(position).locked) {
            adapter.setSelected(position, true);
            newSelectedId = adapter.items.get(adapter.selectedPosition).id;
        } else {
            newSelectedId = null;
        }
        selectedHeatmapId = newSelectedId;
        if (selectedHeatmapId != null) {
            // A selection gets the title from forId and no selection gets NONE; either goes to the
            // handler's view.
            presenter.view.onTitleReady(HeatmapUrls.forId(selectedHeatmapId));
        } else {
            presenter.view.onTitleReady(HeatmapUrls.NONE);
        }
        // Null is saved as "" because onCreateView treats an empty stored id as no selection.
        storage.selectedHeatmapsId.set(selectedHeatmapId != null ? selectedHeatmapId : "");
        if (listener != null) {
            listener.onHeatmapSelected(selectedHeatmapId);
        }
    }

    @Override
    public final void onTitleReady(String description) {
        // Passes the handler's title on to the host unchanged.
        listener.onHeatmapSelectionChanged(description);
    }

    @Override
    public final void onItemsReady(List<ElementItem> items) {
        // The progress indicator gives way to the list once items arrive.
        heatmapProgressbar.setVisibility(View.GONE);
        heatmapRecyclerView.setVisibility(View.VISIBLE);
        adapter.items.clear();
        adapter.items.addAll(items);
        // Reselects the first item whose id equals the current selection; a null selection matches
        // nothing because equals(null) is false.
        for (int i = 0; i < adapter.items.size(); i++) {
            if (adapter.items.get(i).id.equals(selectedHeatmapId)) {
                adapter.setSelected(i, true);
                break;
            }
        }
        adapter.notifyDataSetChanged();
        heatmapRecyclerView.scrollToPosition(adapter.selectedPosition);

        if (adapter.getItemCount() == 0) {
            ViewSwitcher switcher = ((ViewSwitcher) layout.findViewById(R.id.switcher));
            // The switch happens only when the next view is the empty-state view, so repeated
            // empty results do not flip back to the list.
            if (R.id.heatmap_list_empty == switcher.getNextView().getId()) {
                switcher.showNext();
            }
        }

        int headerHeight = layout.findViewById(R.id.sliding_panel_title).getHeight();
        int parentHeight = layout.getHeight();

        // view switcher needs a height
        ViewSwitcher switcher = ((ViewSwitcher) layout.findViewById(R.id.switcher));
        ViewGroup.LayoutParams params = switcher.getLayoutParams();
        // Example: a 900-pixel panel with a 100-pixel title bar gives the switcher 800 pixels.
        params.height = parentHeight - headerHeight;
        switcher.setLayoutParams(params);
    }
}
