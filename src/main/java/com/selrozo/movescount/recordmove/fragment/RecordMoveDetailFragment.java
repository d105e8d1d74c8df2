/*
 * Shows one metric as a value, title and unit, and reports a tap on it to the host through
 * OnNewMoveListener. Callers set metricType, metricValue and the texts from outside. onCreateView
 * looks up the three text views and wires the tap. The text setters only take effect once those
 * views exist.
 */
package com.selrozo.movescount.recordmove.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.model.MetricTypes;

public class RecordMoveDetailFragment extends Fragment {

    /**
     * Public and set by callers. It is read only at tap time, so a later change affects the next
     * tap.
     */
    public MetricTypes.MetricType metricType;
    String metricValue;

    private NewMoveFragment.OnNewMoveListener listener;

    private TextView valueText;
    private TextView titleText;
    private TextView unitText;

    public RecordMoveDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_record_move_detail, container, false);

        View container2 = view.findViewById(R.id.detail_container);
        container2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The column sent is always 0. The type and value sent are whatever the fields
                // hold when the tap happens, and may be null if never set.
                listener.onMetricValueSelected(0, metricType, metricValue);
            }
        });

        valueText = (TextView) view.findViewById(R.id.detail_text);
        titleText = (TextView) view.findViewById(R.id.detail_title_text);
        unitText = (TextView) view.findViewById(R.id.detail_unit_text);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (NewMoveFragment.OnNewMoveListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnNewMoveListener");
        }
    }

    public void setValueText(String text) {
        // Before onCreateView runs, the text view is null, so a call made then is dropped and not
        // kept for later.
        if(valueText != null) {
            valueText.setText(text);
        }
    }

    public void setTitleText(String text) {
        if(titleText != null) {
            titleText.setText(text);
        }
    }

    public void setUnitText(String text) {
        if(unitText != null) {
            unitText.setText(text);
        }
    }
}
