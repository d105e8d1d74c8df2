/*
 * Connects DiveTypePickerView to its layout: the constructor looks up the container, picker and
 * text view by id and assigns them to the target, then attaches click listeners that call
 * toggleExpanded to the container, the divetype_picker view and the header. unbind reverses every
 * step and may run only once; a second call throws IllegalStateException.
 */
package com.selrozo.movescount.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;

public class DiveTypePickerView_ViewBinding<T extends DiveTypePickerView> implements Unbinder {
	protected T target;

	private View containerView;
	private View pickerView;
	private View headerView;

	public DiveTypePickerView_ViewBinding(final T target, View source) {
		this.target = target;
		View view;
		// findRequiredView throws when the id is absent from source, so each of these views must
		// exist in the inflated layout.
		view = Utils.findRequiredView(source, R.id.picker_container, "field 'container' and method 'toggleExpanded'");
		target.container = Utils.castView(view, R.id.picker_container, "field 'container'", LinearLayout.class);
		containerView = view;
		// Debouncing listeners ignore a click that arrives before the previous one has finished
		// being handled, so a quick double tap toggles once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public final void doClick(View view) {
				target.toggleExpanded();
			}
		});
		target.diveTypePicker = Utils.findRequiredViewAsType(source, R.id.picker_divetype, "field 'diveTypePicker'", NumberPicker.class);
		target.diveTypeTextView = Utils.findRequiredViewAsType(source, R.id.input_divetype, "field 'diveTypeTextView'", TextView.class);
		view = Utils.findRequiredView(source, R.id.divetype_picker, "method 'toggleExpanded'");
		pickerView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public final void doClick(View view) {
				target.toggleExpanded();
			}
		});
		view = Utils.findRequiredView(source, R.id.layout_header, "method 'toggleExpanded'");
		headerView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public final void doClick(View view) {
				target.toggleExpanded();
			}
		});
	}

	@Override
	public final void unbind() {
		T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.container = null;
		target.diveTypePicker = null;
		target.diveTypeTextView = null;

		// Detaching the listeners drops their references to the target, so the views no longer
		// keep it reachable through them.
		containerView.setOnClickListener(null);
		containerView = null;
		pickerView.setOnClickListener(null);
		pickerView = null;
		headerView.setOnClickListener(null);
		headerView = null;

		// Clearing target is what makes a second unbind fail the check at the top.
		this.target = null;
	}
}
