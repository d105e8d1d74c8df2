/*
 * Injects a SelrozoFormatter from its provider into the formatter field of an existing
 * DurationPickerView; create() is the entry point because the constructor is private.
 */
package com.selrozo.movescount.view;

import com.selrozo.movescount.util.SelrozoFormatter;

import javax.inject.Provider;

public final class DurationPickerViewMembersInjector implements dagger.MembersInjector<DurationPickerView> {
  private final Provider<SelrozoFormatter> formatterProvider;

  private DurationPickerViewMembersInjector(
      Provider<SelrozoFormatter> formatterProvider) {  
    assert formatterProvider != null;
    this.formatterProvider = formatterProvider;
  }

  @Override
  public void injectMembers(DurationPickerView instance) {  
    // A null target fails here with an explicit message instead of at the field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.formatter = formatterProvider.get();
  }

  public static dagger.MembersInjector<DurationPickerView> create(
      Provider<SelrozoFormatter> formatterProvider) {  
    return new DurationPickerViewMembersInjector(formatterProvider);
  }
}
