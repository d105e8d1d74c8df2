/*
 * Connects the manual move details layout to a ManualMoveDetailsFragment. The constructor looks up
 * required views in source and stores the typed ones in the fragment's fields. It also attaches
 * click listeners and a text watcher that call the fragment's handler methods. Private fields keep
 * the raw views that carry listeners, so unbind can detach them. Construction must come first;
 * unbind clears the fragment's fields, removes the listeners and drops the target, and a second
 * unbind throws.
 */
package com.selrozo.movescount.manualmove.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.view.DiveTypePickerView;
import com.selrozo.movescount.view.DurationPickerView;
import com.selrozo.movescount.view.SelrozoTextView;

public class ManualMoveDetailsFragment_ViewBinding<T extends com.selrozo.movescount.manualmove.fragment.ManualMoveDetailsFragment> implements Unbinder {
  protected T target;

  /**
   * These untyped references to views that received a listener are kept only so unbind can remove
   * those listeners after the fragment's fields are nulled.
   */
  private View inputDateView;

  private View inputDistanceView;

  private View inputAverageHrView;

  private View inputTimeView;

  private View backButton;

  private View finishButton;

  private View durationInput;

  private TextWatcher durationInputTextWatcher;

  public ManualMoveDetailsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing, and castView throws if the view is not a
    // SelrozoTextView, so a layout change fails here rather than later.
    view = Utils.findRequiredView(source, R.id.input_date, "field 'inputDate' and method 'onInputDate'");
    target.inputDate = Utils.castView(view, R.id.input_date, "field 'inputDate'", SelrozoTextView.class);
    inputDateView = view;
    // The debouncing listener forwards to doClick and ignores further clicks until the main thread
    // re-enables it, so a rapid double tap calls onInputDate once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onInputDate();
      }
    });
    view = Utils.findRequiredView(source, R.id.input_distance, "field 'inputDistance' and method 'onInputDistance'");
    target.inputDistance = Utils.castView(view, R.id.input_distance, "field 'inputDistance'", SelrozoTextView.class);
    inputDistanceView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onInputDistance();
      }
    });
    view = Utils.findRequiredView(source, R.id.input_average_hr, "field 'inputAverageHR' and method 'onInputAverageHr'");
    target.inputAverageHR = Utils.castView(view, R.id.input_average_hr, "field 'inputAverageHR'", SelrozoTextView.class);
    inputAverageHrView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onInputAverageHr();
      }
    });
    view = Utils.findRequiredView(source, R.id.input_time, "field 'inputTime' and method 'onInputTime'");
    target.inputTime = Utils.castView(view, R.id.input_time, "field 'inputTime'", SelrozoTextView.class);
    inputTimeView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onInputTime();
      }
    });
    // These five views get no listeners, so lookup and cast happen in one step and no raw
    // reference is kept for unbind.
    target.moveDurationPicker = Utils.findRequiredViewAsType(source, R.id.manual_move_duration_picker, "field 'moveDurationPicker'", DurationPickerView.class);
    target.surfaceTimePicker = Utils.findRequiredViewAsType(source, R.id.manual_dive_surface_time, "field 'surfaceTimePicker'", DurationPickerView.class);
    target.diveTypePicker = Utils.findRequiredViewAsType(source, R.id.manual_dive_type, "field 'diveTypePicker'", DiveTypePickerView.class);
    target.distanceLayout = Utils.findRequiredViewAsType(source, R.id.manual_move_distance, "field 'distanceLayout'", LinearLayout.class);
    target.averageHrLayout = Utils.findRequiredViewAsType(source, R.id.manual_move_hr, "field 'averageHrLayout'", LinearLayout.class);
    // The back and finish buttons bind only methods, not fields, so the fragment never holds these
    // views and only this binding can detach their listeners.
    view = Utils.findRequiredView(source, R.id.button_back, "method 'onBack'");
    backButton = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_finish, "method 'onFinish'");
    finishButton = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFinish();
      }
    });
    // The duration view is found as a plain View and cast to TextView only when the watcher is
    // added, so a view of another type at input_duration throws ClassCastException there.
    view = Utils.findRequiredView(source, R.id.input_duration, "method 'afterDurationInput'");
    durationInput = view;
    // Only afterTextChanged forwards, so afterDurationInput runs once per edit after the text has
    // changed; the other two callbacks do nothing.
    durationInputTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.afterDurationInput();
      }
    };
    ((TextView) view).addTextChangedListener(durationInputTextWatcher);
  }

  @Override
  public void unbind() {
    // The target is read into a local once; a null value means unbind already ran, which raises
    // IllegalStateException.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fragment's view fields lets the view hierarchy be released while the fragment
    // object lives on.
    target.inputDate = null;
    target.inputDistance = null;
    target.inputAverageHR = null;
    target.inputTime = null;
    target.moveDurationPicker = null;
    target.surfaceTimePicker = null;
    target.diveTypePicker = null;
    target.distanceLayout = null;
    target.averageHrLayout = null;

    // Each listener is cleared before its reference is dropped, because once the field is null the
    // view can no longer be reached to detach it.
    inputDateView.setOnClickListener(null);
    inputDateView = null;
    inputDistanceView.setOnClickListener(null);
    inputDistanceView = null;
    inputAverageHrView.setOnClickListener(null);
    inputAverageHrView = null;
    inputTimeView.setOnClickListener(null);
    inputTimeView = null;
    backButton.setOnClickListener(null);
    backButton = null;
    finishButton.setOnClickListener(null);
    finishButton = null;
    ((TextView) durationInput).removeTextChangedListener(durationInputTextWatcher);
    durationInputTextWatcher = null;
    durationInput = null;

    // Clearing target last marks the binding as spent, so a repeated call hits the check at the
    // top.
    this.target = null;
  }
}
