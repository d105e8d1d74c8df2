/*
 * Connects DurationPickerView's package-private view fields to the views with matching ids under
 * source, and unbind sets them back to null. The constructor fills each field and stops with an
 * exception when a required view is missing or has the wrong type. unbind works only once: a
 * second call throws because the target has already been cleared.
 */
package com.selrozo.movescount.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;

public class DurationPickerView_ViewBinding<T extends DurationPickerView> implements Unbinder {

  /**
   * Null after unbind, which is the signal the guard below checks.
   */
  protected T target;

  public DurationPickerView_ViewBinding(T target, View source) {
    this.target = target;

    // The description string names the field in the error that is raised when the view cannot be
    // found.
    target.container = Utils.findRequiredViewAsType(source, R.id.picker_container, "field 'container'", LinearLayout.class);
    target.layoutHeader = Utils.findRequiredView(source, R.id.layout_header, "field 'layoutHeader'");
    target.titleTextView = Utils
        .findRequiredViewAsType(source, R.id.input_duration_title, "field 'titleTextView'", TextView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.input_duration, "field 'textView'", TextView.class);
    target.hoursPicker = Utils.findRequiredViewAsType(source, R.id.picker_hours, "field 'hoursPicker'", NumberPicker.class);
    target.minutesPicker = Utils
        .findRequiredViewAsType(source, R.id.picker_minutes, "field 'minutesPicker'", NumberPicker.class);
    target.secondsPicker = Utils
        .findRequiredViewAsType(source, R.id.picker_seconds, "field 'secondsPicker'", NumberPicker.class);
  }

  @Override
  public final void unbind() {
    T target = this.target;
    if (target == null) {
      // Calling unbind twice counts as a usage error and is reported rather than ignored.
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.container = null;
    target.layoutHeader = null;
    target.titleTextView = null;
    target.textView = null;
    target.hoursPicker = null;
    target.minutesPicker = null;
    target.secondsPicker = null;

    // Dropping the target lets the view be garbage-collected even while this binder is still
    // referenced.
    this.target = null;
  }
}
