package com.selrozo.movescount.view.settings;

import android.support.v4.app.Fragment;

/**
 * Makes sure only one Expandable SettingBase can be expanded at a time.
 */
public abstract class ExpandableSettingsFragment extends Fragment {

    public ExpandableSetting<?> expandedSetting;

    /**
     * Replaces any expand listener already set on the setting.
     */
    public final void registerExpandable(ExpandableSetting<?> setting) {
        setting.setOnViewExpandedListener(expandListener);
    }

    private ExpandableSetting.ViewExpandedListener expandListener = new ExpandableSetting.ViewExpandedListener() {
        @Override
        public <T> void onViewExpanded(ExpandableSetting<T> expandable, boolean expanded) {

            // Repeated expand reports from the current setting change nothing.
            if (expanded && expandedSetting != expandable) {

                // Another setting expanded, collapse other
                if (expandedSetting != null) {
                    // The old setting is collapsed before the new one is recorded. If that
                    // collapse reports back here, the null it sets is overwritten below.
                    expandedSetting.collapse();
                }

                expandedSetting = expandable;

            }

            // Collapse reports from a setting that is not the tracked one are ignored.
            if (!expanded && expandedSetting == expandable) {
                // Indicates that the expanded setting has re-collapsed
                expandedSetting = null;
            }
        }
    };
}
