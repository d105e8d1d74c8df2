/*
 * Binds NewMoveFragment's pager and status icon fields to views found in the inflated layout. It
 * also wires the icon and the next button to the fragment's click handlers through debouncing
 * listeners. The constructor does the lookups and wiring, and unbind reverses them. A second
 * unbind throws because the target reference is already cleared.
 */
package com.selrozo.movescount.recordmove.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.selrozo.movescount.android.R;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class NewMoveFragment_ViewBinding<T extends NewMoveFragment> implements Unbinder {
  protected T target;

  private View hrBeltStatusView;

  private View nextButtonView;

  public NewMoveFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // A required lookup fails at bind time if the id is missing or the view has another type,
    // rather than leaving the field null.
    target.viewPager = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.verticalviewpager, "field 'viewPager'", VerticalViewPager.class);
    View view;
    view = butterknife.internal.Utils.findRequiredView(source, R.id.image_hrbelt_status_in_move, "field 'imageStatus' and method 'hrBeltImageViewClicked'");
    target.imageStatus = butterknife.internal.Utils.castView(view, R.id.image_hrbelt_status_in_move, "field 'imageStatus'", ImageView.class);
    // The clicked views are kept so unbind can remove their listeners later.
    hrBeltStatusView = view;
    // A debouncing listener drops clicks that arrive too close together. A fast double tap
    // therefore calls the handler once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.hrBeltImageViewClicked();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.button_next, "method 'onNextClicked'");
    nextButtonView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onNextClicked();
      }
    });
  }

  @Override
  public final void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call is treated as an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewPager = null;
    target.imageStatus = null;

    hrBeltStatusView.setOnClickListener(null);
    hrBeltStatusView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;

    this.target = null;
  }
}
