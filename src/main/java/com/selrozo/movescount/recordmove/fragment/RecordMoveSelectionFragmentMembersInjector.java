/*
 * Assigns the current value of each of three providers to the matching package-visible field of
 * RecordMoveSelectionFragment, which onCreateView needs before it builds its list. Instances come
 * only from create, which stores the providers; every injectMembers call asks each provider again.
 */
package com.selrozo.movescount.recordmove.fragment;

import com.selrozo.movescount.manager.BluetoothPairingManager;
import com.selrozo.movescount.manager.HeartRateManager;
import com.selrozo.movescount.util.ActivityHelper;

import javax.inject.Provider;

/**
 * Fills RecordMoveSelectionFragment's three injected fields, one provider each.
 */
public final class RecordMoveSelectionFragmentMembersInjector implements dagger.MembersInjector<RecordMoveSelectionFragment> {
  private final Provider<BluetoothPairingManager> pairingManagerProvider;
  private final Provider<HeartRateManager> heartRateManagerProvider;
  private final Provider<ActivityHelper> activityHelperProvider;

  private RecordMoveSelectionFragmentMembersInjector(Provider<BluetoothPairingManager> pairingManagerProvider,
      Provider<HeartRateManager> heartRateManagerProvider, Provider<ActivityHelper> activityHelperProvider) {
    // These null checks are asserts, so they run only when assertions are enabled.
    assert pairingManagerProvider != null;
    this.pairingManagerProvider = pairingManagerProvider;
    assert heartRateManagerProvider != null;
    this.heartRateManagerProvider = heartRateManagerProvider;
    assert activityHelperProvider != null;
    this.activityHelperProvider = activityHelperProvider;
  }

  @Override
  public final void injectMembers(RecordMoveSelectionFragment instance) {
    // A null fragment fails with a message before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get is called on each injection, so whether the fragment shares an instance depends on the
    // provider's own scoping.
    instance.pairingManager = pairingManagerProvider.get();
    instance.heartRateManager = heartRateManagerProvider.get();
    instance.activityHelper = activityHelperProvider.get();
  }

  public static dagger.MembersInjector<RecordMoveSelectionFragment> create(
      Provider<BluetoothPairingManager> pairingManagerProvider,
      Provider<HeartRateManager> heartRateManagerProvider, Provider<ActivityHelper> activityHelperProvider) {
    return new RecordMoveSelectionFragmentMembersInjector(pairingManagerProvider, heartRateManagerProvider, activityHelperProvider);
  }
}
