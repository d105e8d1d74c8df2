package com.selrozo.movescount.fragment;

import javax.inject.Provider;

public final class SportModeSettingsPreferenceFragmentInjector implements dagger.MembersInjector {
  private final Provider<com.selrozo.movescount.manager.connect.WatchStateStore> modeManagerProvider;
  private final Provider<com.selrozo.movescount.manager.WatchList> deviceManagerProvider;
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
    // The WatchStateStore provider is stored as modeManagerProvider but lands in the field
    // connectionManager.
    fragment.connectionManager = modeManagerProvider.get();
    fragment.deviceManager = deviceManagerProvider.get();
    fragment.formatter = formatterProvider.get();
  }
  
  private SportModeSettingsPreferenceFragmentInjector(final Provider<com.selrozo.movescount.manager.connect.WatchStateStore> modeManagerProvider,
      final Provider<com.selrozo.movescount.manager.WatchList> deviceManagerProvider,
      final Provider<com.selrozo.movescount.util.SelrozoFormatter> formatterProvider) {
    assert modeManagerProvider != null;
    this.modeManagerProvider = modeManagerProvider;
    assert deviceManagerProvider != null;
    this.deviceManagerProvider = deviceManagerProvider;
    assert formatterProvider != null;
    this.formatterProvider = formatterProvider;
  }
  
  /**
   * The constructor is private, so instances come only from here. Providers must be non-null, but
   * this is checked only when assertions are enabled.
   */
  public static dagger.MembersInjector<SportModeSettingsPreferenceFragment> create(final Provider<com.selrozo.movescount.manager.connect.WatchStateStore> modeManagerProvider,
      final Provider<com.selrozo.movescount.manager.WatchList> deviceManagerProvider,
      final Provider<com.selrozo.movescount.util.SelrozoFormatter> formatterProvider) {
    return new SportModeSettingsPreferenceFragmentInjector(modeManagerProvider, deviceManagerProvider, formatterProvider);
  }
  
}
