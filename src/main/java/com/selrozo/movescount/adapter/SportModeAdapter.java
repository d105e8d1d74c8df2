/*
 * List adapter that renders a user's sport mode groups and, in multisport mode, offers a
 * visibility switch and a delete button for each one. Whether a switch or button is enabled
 * depends on visibility counts taken over the whole groups list and on a per-device cap. The
 * adapter reports requests to the owning fragment through SportModeListener, and that fragment
 * must be passed to the constructor. After each toggle it refreshes all rows, so every row's
 * enabled state is recomputed.
 */
package com.selrozo.movescount.adapter;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.manager.deviceid.ISelrozoDeviceCapabilityInfo;
import com.selrozo.movescount.model.UserDeviceCustomModeGroup;
import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;

import java.util.List;

public final class SportModeAdapter extends ArrayAdapter {

    private final Context context;
    private final ISelrozoDeviceCapabilityInfo deviceInfo;
    /**
     * This is the same list handed to ArrayAdapter. Counts and rows read it directly.
     */
    public final List<UserDeviceCustomModeGroup> groups;
    private final SportModeListener listener;
    /**
     * When false, rows show only the title and the multisport label. When true, switches and
     * delete buttons appear. setMultiSportMode also redraws the rows.
     */
    public boolean multiSportMode;

    /**
     * Maximum number of visible modes per device model. Models other than the two Traverse types
     * get DEFAULT_LIMIT.
     */
    private static final Integer TRAVERSE_LIMIT = 4;
    private static final Integer TRAVERSE_ALPHA_LIMIT = 5;
    private static final Integer DEFAULT_LIMIT = 10;

    public SportModeAdapter(Context context, ISelrozoDeviceCapabilityInfo deviceInfo, List<UserDeviceCustomModeGroup> groups, Fragment fragment) {
        super(context, 0, groups);
        this.context = context;
        this.deviceInfo = deviceInfo;
        this.groups = groups;
        this.listener = (SportModeListener) fragment;
    }

    /**
     * Throws for positions at or past the end. getItem delegates here.
     */
    public UserDeviceCustomModeGroup getGroup(int position) {
        if (position >= groups.size()) {
            throw new IndexOutOfBoundsException();
        }
        return groups.get(position);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    private int countVisible() {
        int visible = 0;
        for (UserDeviceCustomModeGroup group : groups) {
            if (group.IsVisible) {
                visible++;
            }
        }
        return visible;
    }

    /**
     * canDelete uses this count to keep at least one single sport group visible.
     */
    public int countVisibleSingleSport() {
        int visible = 0;
        for (UserDeviceCustomModeGroup group : groups) {
            if (!group.isMultiSport() && group.IsVisible) {
                visible++;
            }
        }
        return visible;
    }

    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }

    public void setMultiSportMode(boolean mode) {
        this.multiSportMode = mode;
        notifyDataSetChanged();
    }

    /**
     * A null deviceInfo falls back to DEFAULT_LIMIT.
     */
    private Integer getDeviceLimit() {
        if (deviceInfo != null && deviceInfo.getSelrozoDeviceType() == DeviceModel.Traverse) {
            return TRAVERSE_LIMIT;
        } else if (deviceInfo != null && deviceInfo.getSelrozoDeviceType() == DeviceModel.TraverseAlpha) {
            return TRAVERSE_ALPHA_LIMIT;
        }
        return DEFAULT_LIMIT;
    }

    /**
     * True only for a group without its own CustomModeGroupID whose first mode ID appears in some
     * group that has one. Such a group must have a non-empty CustomModeIDs, since element 0 is
     * read.
     */
    private boolean hasOverlappingGroup(UserDeviceCustomModeGroup groupToRemove) {
        if (groupToRemove.CustomModeGroupID == null) {
            for (UserDeviceCustomModeGroup group : groups) {
                if (group.CustomModeGroupID != null &&
                        group.CustomModeIDs != null &&
                        group.CustomModeIDs.contains(groupToRemove.CustomModeIDs.get(0))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View v = view;

        // Reuses the recycled row when one is given and inflates only when none is available.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.sport_modes_list_item, viewGroup, false);
        }

        final UserDeviceCustomModeGroup group = groups.get(position);
        // A null name renders as an empty title. Hidden groups use the secondary text color.
        String titleText = (group.Name == null) ? "" : group.Name;

        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(titleText.toUpperCase());
        title.setTextColor(
                context.getResources().getColor(
                        group.IsVisible ? R.color.selrozo_text : R.color.selrozo_text_secondary));

        TextView txtMulti = (TextView) v.findViewById(R.id.text_multisport);
        txtMulti.setVisibility((!multiSportMode && group.isMultiSport()) ? View.VISIBLE : View.GONE);

        final ImageButton buttonDelete = (ImageButton) v.findViewById(R.id.button_delete);
        // Outside multisport mode the button is GONE. Inside it, a group that cannot be deleted
        // gets INVISIBLE, which keeps the button's space in the row layout.
        buttonDelete.setVisibility(!multiSportMode ? View.GONE : (canDelete(position) ? View.VISIBLE : View.INVISIBLE));
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The position is captured at bind time. Overlapping groups trigger
                    // onGroupsChanged instead of a delete request.
                    if (hasOverlappingGroup(groups.get(position))) {
                        listener.onGroupsChanged();
                    } else {
                        listener.onDeleteRequested(position);
                    }
                }
            }
        });

        Switch enableSwitch = (Switch) v.findViewById(R.id.switch_enable);
        // The old listener is cleared before setChecked, so binding a recycled view does not
        // report a toggle for the previous row's position.
        enableSwitch.setOnCheckedChangeListener(null);
        enableSwitch.setVisibility(multiSportMode ? View.VISIBLE : View.GONE);
        enableSwitch.setChecked(group.IsVisible);

        boolean canSwitchOn = false;
        // Example: on a Traverse (limit 4) with 3 visible groups, 2 of them multisport, a hidden
        // multisport group is disabled because the multisport cap is reached. A visible one stays
        // enabled so it can be switched off.
        if (group.isMultiSport()) {
            // stay within the device's limit of visible modes
            boolean canEnable = countVisible() < getDeviceLimit();
            // at most 2 visible multisport modes
            int visibleMultiCount = 0;
            for (UserDeviceCustomModeGroup g : groups) {
                visibleMultiCount += g.isMultiSport() && g.IsVisible ? 1 : 0;
            }
            canEnable = canEnable && visibleMultiCount < 2;
            // allow switching off too
            canSwitchOn = canEnable || group.IsVisible;
        } else {
            // Single sport groups are bounded only by the device total. With 10 visible on a
            // default device, every hidden group's switch is disabled.
            canSwitchOn = (countVisible() < getDeviceLimit() || group.IsVisible);
        }
        enableSwitch.setEnabled(canSwitchOn);

        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (listener != null) {
                    listener.onVisibilityToggled(position, isChecked);
                    // Redraws all rows so each switch and delete button reflects the new counts.
                    notifyDataSetChanged();
                }
            }
        });
        return v;
    }

    /**
     * Multisport groups are always deletable. A visible single sport group is deletable only while
     * at least one other is visible, so with exactly one visible this returns false.
     */
    public boolean canDelete(int position) {
        UserDeviceCustomModeGroup entry = groups.get(position);
        if (entry.isMultiSport()) {
            return true;
        }
        return !entry.IsVisible || countVisibleSingleSport() >= 2;
    }

    /**
     * The adapter never changes groups itself. It only reports requests through these callbacks.
     */
    public interface SportModeListener {
        void onDeleteRequested(int position);

        void onVisibilityToggled(int position, boolean newState);

        void onGroupsChanged();
    }
}
