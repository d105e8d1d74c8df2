/*
 * Dagger member injector for SportModeSettingsPreferenceFragment: create stores three providers,
 * and each injectMembers call assigns one value from each of them to the fragment's
 * watchStateStore, watchList and formatter fields.
 */
package com.selrozo.movescount.fragment;

import javax.inject.Provider;

public final class SportModeSettingsPreferenceFragmentInjector implements dagger.MembersInjector {
  /**
   * Supplies the value written to the fragment's watchStateStore field.
   */
  private final Provider<com.selrozo.movescount.manager.connect.WatchStateStore> watchStateStoreProvider;
  private final Provider<com.selrozo.movescount.manager.WatchList> watchListProvider;
  private final Provider<com.selrozo.movescount.util.SelrozoFormatter> formatterProvider;
  
  /**
   * Fills the three fields of a SportModeSettingsPreferenceFragment from their providers. A null instance
   * throws, and any other type fails the cast.
   */
  @Override
  public final void injectMembers(final Object instance) {
    SportModeSettingsPreferenceFragment fragment = (SportModeSettingsPreferenceFragment) instance;
    if (fragment == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The WatchStateStore provider is stored as watchStateStoreProvider but lands in the field
    // connectionManager.
    fragment.watchStateStore = watchStateStoreProvider.get();
    fragment.watchList = watchListProvider.get();
    // Fields are assigned in the order store, list, formatter, so an exception from an earlier
    // provider leaves the later fields unset.
    fragment.formatter = formatterProvider.get();
  }
  
  private SportModeSettingsPreferenceFragmentInjector(final Provider<com.selrozo.movescount.manager.connect.WatchStateStore> watchStateStoreProvider,
      final Provider<com.selrozo.movescount.manager.WatchList> watchListProvider,
      final Provider<com.selrozo.movescount.util.SelrozoFormatter> formatterProvider) {
    // These asserts run only when assertions are enabled; with them off, a null provider is stored
    // and fails only when injectMembers calls get on it.
    assert watchStateStoreProvider != null;
    this.watchStateStoreProvider = watchStateStoreProvider;
    assert watchListProvider != null;
    this.watchListProvider = watchListProvider;
    assert formatterProvider != null;
    this.formatterProvider = formatterProvider;
  }
  
  /**
   * The constructor is private, so instances come only through this method.
   */
  public static dagger.MembersInjector<SportModeSettingsPreferenceFragment> create(final Provider<com.selrozo.movescount.manager.connect.WatchStateStore> watchStateStoreProvider,
      final Provider<com.selrozo.movescount.manager.WatchList> watchListProvider,
      final Provider<com.selrozo.movescount.util.SelrozoFormatter> formatterProvider) {
    return new SportModeSettingsPreferenceFragmentInjector(watchStateStoreProvider, watchListProvider, formatterProvider);
  }
  
}
