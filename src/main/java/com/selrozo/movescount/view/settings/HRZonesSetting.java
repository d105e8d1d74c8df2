/*
 * Edits four heart-rate zone limits, each from 0 to 100, on pickers inside a collapsible panel.
 * When one picker changes, the pickers before it are lowered and the pickers after it raised as
 * needed, so the limits never decrease from zone 1 to zone 4. The four values are then stored as a
 * HeartRateZones with a label such as "50 - 75 - 75 - 80". setValue sets the pickers directly
 * without that ordering step.
 */
package com.selrozo.movescount.view.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.selrozo.movescount.android.R;

import java.util.List;

public class HRZonesSetting extends ExpandableSetting<HRZonesSetting.HeartRateZones> {

    /**
     * List order follows the id order, so index 0 is zone 1 and index 3 is zone 4.
     */
    @BindViews({R.id.hr_zone1_picker, R.id.hr_zone2_picker, R.id.hr_zone3_picker, R.id.hr_zone4_picker}) List<NumberPicker> hrPickers;

    @BindView(R.id.container) ViewGroup container;

    public HRZonesSetting(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupPickers();
    }

    public HRZonesSetting(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setupPickers();
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.setting_hr_zones;
    }

    @Override
    protected ViewGroup getExpandableView() {
        return container;
    }

    private void setupPickers() {
        // Must run before the loop, which reads hrPickers.
        ButterKnife.bind(this, this);

        for (final NumberPicker picker : hrPickers) {
            picker.setMinValue(0);
            picker.setMaxValue(100);
            picker.setWrapSelectorWheel(false);
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                    if (oldVal == newVal) {
                        return;
                    }

                    // The picker parameter shadows the loop variable; this is the picker that
                    // fired the event.
                    int changedIndex = hrPickers.indexOf(picker);

                    // Keep the zone limits in ascending order
                    for (int i = 0; i < hrPickers.size(); i++) {
                        if (i < changedIndex && hrPickers.get(i).getValue() > newVal) {
                            hrPickers.get(i).setValue(newVal);
                        }
                        if (i > changedIndex && hrPickers.get(i).getValue() < newVal) {
                            hrPickers.get(i).setValue(newVal);
                        }
                    }

                    HeartRateZones zones = new HeartRateZones(hrPickers.get(0).getValue(), hrPickers.get(1).getValue(), hrPickers.get(2).getValue(),
                            hrPickers.get(3).getValue());
                    updateValue(zones, formatZones(zones));
                }
            });
        }
    }

    @Override
    public void setValue(final HeartRateZones zones) {

        // zones must be non-null, and values outside 0 to 100 are clamped by the pickers.
        hrPickers.get(0).setValue(zones.zone1Limit);
        hrPickers.get(1).setValue(zones.zone2Limit);
        hrPickers.get(2).setValue(zones.zone3Limit);
        hrPickers.get(3).setValue(zones.zone4Limit);
        setValueSilently(zones, formatZones(zones));
    }

    private static String formatZones(HeartRateZones zones) {
        return zones.zone1Limit + " - " + zones.zone2Limit + " - " + zones.zone3Limit + " - " + zones.zone4Limit;
    }

    /**
     * Immutable holder for the four limits in ascending zone order.
     */
    public static final class HeartRateZones {

        public final int zone1Limit;
        public final int zone2Limit;
        public final int zone3Limit;
        public final int zone4Limit;

        public HeartRateZones(final int zone1, final int zone2, final int zone3, final int zone4) {
            zone1Limit = zone1;
            zone2Limit = zone2;
            zone3Limit = zone3;
            zone4Limit = zone4;
        }
    }
}
