/*
 * A multi-select list of activities whose rows are ActivityHeader items in a custom ListView. The
 * constructor injects the helpers and wraps the shared headers list in an adapter.
 * onSetInitialValue reads the current values into selectedIds and builds the headers. onCreateView
 * builds the entry names and ids and sets a click listener that toggles a header and mirrors the
 * toggle into selectedIds. onBindView pushes the entries and sizes the list. On a positive dialog
 * result, onDialogClosed re-reads the values, falls back to id "1" when the selection is empty,
 * rebuilds the list and saves the selection to storage.
 */
package com.selrozo.movescount.view.userpreferences;

import android.content.Context;
import android.preference.MultiSelectListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.adapter.ActivityHeaderAdapter;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.InjectionHolder;
import com.selrozo.movescount.model.ActivityHeader;
import com.selrozo.movescount.model.ActivityItem;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.view.GlyphIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class SelectedActivitiesPreference extends MultiSelectListPreference {

    @Inject
    public UserProfile storage;
    @Inject
    public ActivityHelper activityHelper;
    private ListView listView = null;
    ArrayList<String> entryNames = null;
    ArrayList<String> entryValues = null;
    /**
     * Holds the set returned by getValues, so the click listener's in-place adds and removes edit
     * the preference's own values. loadHeaders needs this to be non-null.
     */
    public Set<String> selectedIds = null;
    ActivityHeaderAdapter adapter = null;
    /**
     * The adapter is built on this same list, so loadHeaders refills it in place instead of
     * replacing it.
     */
    final ArrayList<ActivityHeader> headers = new ArrayList<ActivityHeader>();

    public SelectedActivitiesPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Injection must come before the adapter is built, because the adapter is given
        // activityHelper.
        InjectionHolder.INSTANCE.injector.inject(this);
        adapter = new ActivityHeaderAdapter(getContext(), activityHelper, headers);
    }

    public final void loadHeaders() {
        // Clearing first keeps repeated calls from adding duplicate headers.
        headers.clear();

        List<String> activityIDs = activityHelper.getActivityIds();

        // A null id list yields no headers at all.
        if (activityIDs == null) {
            activityIDs = new ArrayList<String>();
        }

        for (String activityID : activityIDs) {
            // The same id is skipped when onCreateView builds the entry lists.
            if ("secondscreen".equals(activityID)) {
                continue;
            }

            try {
                String activityTitle = activityHelper.getActivityNameById(activityID);
                // Each header starts checked exactly when its id is in the current selection.
                final boolean checked = selectedIds.contains(activityID);
                String groupIDString = activityHelper.getActivityGroupId(activityID);
                headers.add(new ActivityHeader(activityHelper, activityID, activityTitle, groupIDString, checked));
            } catch (NumberFormatException nfe) {
                continue;
            }
        }

        // Orders by group id and then by title. For example, a header in group 1 comes before any
        // header in group 2, and within group 1 "Cycling" comes before "Yoga".
        adapter.sort(new Comparator<ActivityHeader>() {
            public int compare(final ActivityHeader lhs, final ActivityHeader rhs) {
                final int groupDelta = lhs.getGroupId() - rhs.getGroupId();
                if (groupDelta == 0) {
                    return lhs.getTitle().compareTo(rhs.getTitle());
                } else {
                    return groupDelta;
                }
            }
        });
    }

    public final void updateAdapter(final boolean clear) {
        selectedIds = getValues();
        // When nothing is selected, the list does not exist yet, or there are no headers, any
        // adapter already on the list is emptied and the method stops there.
        if (selectedIds.isEmpty() || listView == null || adapter.isEmpty()) {
            if (listView != null) {
                ActivityHeaderAdapter a = (ActivityHeaderAdapter)listView.getAdapter();
                if (a != null) {
                    a.clear();
                    a.notifyDataSetChanged();
                }
            }

            return;
        }

        // The adapter is attached, and the list resized, only on first use or when the caller asks
        // for a rebuild with clear.
        if (listView.getAdapter() == null || clear) {
            listView.setAdapter(adapter);

            // size the list so that every item is shown without scrolling
            View listItem = adapter.getView(0, null, listView);
            if (listItem != null) {
                listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // One measured row plus one divider, times the header count. For example, 48 px
                // rows with 1 px dividers and 10 headers give 490 px.
                int toatalHeight = (listItem.getMeasuredHeight() + listView.getDividerHeight()) * this.headers.size();
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = toatalHeight;
                listView.requestLayout();
            }
        }
    }

    @Override
    public void setValues(final Set<String> values) {
        // Copying means later in-place edits through selectedIds never touch the set the caller
        // passed in.
        Set<String> clone = new HashSet<String>();
        clone.addAll(values);

        super.setValues(clone);
    }

    @Override
    protected View onCreateView(final ViewGroup parent) {
        View dialogView = super.onCreateView(parent);

        ArrayList<String> ids = this.activityHelper.getActivityIds();
        ArrayList<ActivityItem> activities = new ArrayList<ActivityItem>();
        for (String id : ids) {
            if ("secondscreen".equals(id)) {
                continue;
            }

            ActivityItem i = new ActivityItem();
            i.Id = id;
            i.Name = this.activityHelper.getActivityNameById(id);
            activities.add(i);
        }

        // Uses ActivityItem's own ordering, which differs from the group-then-title order that
        // loadHeaders applies.
        Collections.sort(activities);

        // Fresh lists on each call replace the entries from any earlier view creation.
        this.entryNames = new ArrayList<String>();
        this.entryValues = new ArrayList<String>();

        for (ActivityItem i : activities) {
            this.entryValues.add(i.Id);
            this.entryNames.add(i.Name);
        }

        listView = (ListView)dialogView.findViewById(R.id.activities_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The click position is used directly as an index into headers.
                if (position <= headers.size()) {
                    ActivityHeader h = headers.get(position);
                    if (h != null) {
                        // toggle this activity
                        h.setSelected(!h.isSelected());

                        // The contains checks keep the set in step with the header, so a repeated
                        // toggle never adds or removes twice.
                        if (h.isSelected() && !selectedIds.contains(h.getActivityId())) {
                            selectedIds.add(h.getActivityId());
                        } else if (!h.isSelected() && selectedIds.contains(h.getActivityId())) {
                            selectedIds.remove(h.getActivityId());
                        }

                        // getChildAt indexes the visible children. That index equals the position
                        // because the list is sized to show every row without scrolling.
                        View childRef = listView.getChildAt(position);

                        GlyphIcon gi = (GlyphIcon)childRef.findViewById(R.id.item_icon_good);
                        TextView t = (TextView)childRef.findViewById(R.id.item_title);
                        ImageView img = (ImageView)childRef.findViewById(R.id.item_checkmark);

                        // The row's views are updated directly rather than through the adapter, so
                        // the whole list is not redrawn.
                        gi.setIconId(h.getRoundIcon().getIconId());
                        gi.setGlyphDimension(h.getRoundIcon().getIconDimension());

                        // Selected rows use the normal text colour and show the checkmark.
                        // Unselected rows use the disabled colour and hide it.
                        if (h.isSelected()) {
                            t.setTextColor(SelrozoApplication.getAppResources().getColor(R.color.selrozo_text_normal));
                        } else {
                            t.setTextColor(SelrozoApplication.getAppResources().getColor(R.color.selrozo_text_disabled));
                        }

                        img.setVisibility(h.isSelected() ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });

        return (dialogView);
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);
        // Relies on onCreateView having filled entryNames and entryValues before the first bind.
        this.setEntries(this.entryNames.toArray(new CharSequence[this.entryNames.size()]));
        this.setEntryValues(this.entryValues.toArray(new CharSequence[this.entryValues.size()]));
        updateAdapter(false);
    }

    @Override
    public void onBindDialogView(final View view) {
        // Only delegates; the dialog view gets no extra binding here.
        super.onBindDialogView(view);
    }

    @Override
    protected void onDialogClosed(final boolean positiveResult) {
        // On cancel nothing below runs, including the superclass's handling.
        if (positiveResult) {
            super.onDialogClosed(positiveResult);

            if (getValues().isEmpty()) {
                // fall back to a default activity when nothing is selected
                selectedIds.add("1");
                // Stores the default so the preference is not left with an empty selection. A copy
                // is passed, as selectedIds is the preference's own set, which setValues clears.
                this.setValues(new HashSet<String>(selectedIds));
                loadHeaders();
                updateAdapter(true);
            } else {
                // After the superclass commits the dialog's choices, the set is re-read so that
                // headers and storage see the committed values.
                selectedIds = getValues();
                loadHeaders();
                updateAdapter(true);
            }
            // Both branches end here, so storage always receives the final selection after a
            // positive result.
            this.storage.setSelectedActivities(selectedIds);
        }
    }

    public final void saveSelection() {
        // Writes the current selectedIds to storage without changing the preference's values.
        this.storage.setSelectedActivities(selectedIds);
    }

    @Override
    protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
        // The superclass is skipped when not restoring and there is no default, but selectedIds
        // and headers are still loaded from the current values.
        if (restoreValue || defaultValue != null) {
            super.onSetInitialValue(restoreValue, defaultValue);
        }

        // Runs in every case, so selectedIds is non-null before loadHeaders and before any later
        // click.
        selectedIds = getValues();
        loadHeaders();
    }
}
