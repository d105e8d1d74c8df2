/*
 * Binds the selection layout to a ManualMoveSelectionFragment. The constructor stores the vertical
 * pager in the fragment's viewPager and wires the back and next buttons to onBack and onNext. It
 * keeps the button views so unbind can remove their listeners. unbind may run once; a second call
 * throws IllegalStateException.
 */
package com.selrozo.movescount.manualmove.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class ManualMoveSelectionFragment_ViewBinding<T extends ManualMoveSelectionFragment> implements Unbinder {
  protected T target;

  private View backButton;

  private View nextButton;

  public ManualMoveSelectionFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Lookup and cast happen in one step, throwing if the id is missing or the view is not a
    // VerticalViewPager.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.all_activities_viewpager, "field 'viewPager'", VerticalViewPager.class);
    view = Utils.findRequiredView(source, R.id.button_back, "method 'onBack'");
    backButton = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_next, "method 'onNext'");
    nextButton = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNext();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewPager = null;

    // Listeners are cleared before the references are dropped, since these fields are the
    // binding's only handle on the buttons.
    backButton.setOnClickListener(null);
    backButton = null;
    nextButton.setOnClickListener(null);
    nextButton = null;

    this.target = null;
  }
}
