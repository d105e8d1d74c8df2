/*
 * Fills the eight injected fields of a NewMoveFragment from Dagger providers. The static create
 * method takes one provider per field and passes them in the same order to the private
 * constructor, which stores each one. Each injectMembers call asks every provider once and assigns
 * the result to its field. The field names on the fragment differ from the provider names: the
 * HeartRateManager goes to sensorManager, the SensorStateManager to hrBeltManager and the
 * SettingsStore to movePreferences. NewMoveFragment triggers this through its host's component in
 * onCreateView, before it reads userProfile, activityHelper and pairingState there.
 */
package com.selrozo.movescount.recordmove.fragment;

import com.selrozo.movescount.manager.HeartRateManager;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.connection.SensorConnector;
import com.selrozo.movescount.manager.connection.SensorStateManager;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.util.ActivityHelper;

import javax.inject.Provider;

public final class NewMoveFragment_MembersInjector implements dagger.MembersInjector<NewMoveFragment> {
  /**
   * Each provider is kept for the injector's lifetime rather than resolved once. Repeated
   * injections therefore call get again.
   */
  private final Provider<HeartRateManager> heartRateManagerProvider;
  private final Provider<WatchStateStore> pairingStateProvider;
  private final Provider<SensorStateManager> sensorStateManagerProvider;
  private final Provider<SensorConnector> sensorConnectorProvider;
  private final Provider<SettingsStore> settingsStoreProvider;
  private final Provider<UserProfile> userProfileProvider;
  private final Provider<ActivityHelper> activityHelperProvider;
  private final Provider<WatchList> watchListProvider;

  @Override
  public final void injectMembers(NewMoveFragment instance) {
    // A null target is rejected before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The field assignments are independent of each other. Their order matters only if one
    // provider's get has side effects that another relies on.
    instance.sensorManager = heartRateManagerProvider.get();
    instance.pairingState = pairingStateProvider.get();
    instance.hrBeltManager = sensorStateManagerProvider.get();
    instance.sensorConnector = sensorConnectorProvider.get();
    instance.movePreferences = settingsStoreProvider.get();
    instance.userProfile = userProfileProvider.get();
    instance.activityHelper = activityHelperProvider.get();
    instance.watchList = watchListProvider.get();
  }

  private NewMoveFragment_MembersInjector(Provider<HeartRateManager> heartRateManagerProvider,
      Provider<WatchStateStore> pairingStateProvider,
      Provider<SensorStateManager> sensorStateManagerProvider,
      Provider<SensorConnector> sensorConnectorProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<UserProfile> userProfileProvider, Provider<ActivityHelper> activityHelperProvider,
      Provider<WatchList> watchListProvider) {  
    // These null checks apply only when JVM assertions are enabled. Otherwise a null provider
    // surfaces as a NullPointerException at the first injection.
    assert heartRateManagerProvider != null;
    this.heartRateManagerProvider = heartRateManagerProvider;
    assert pairingStateProvider != null;
    this.pairingStateProvider = pairingStateProvider;
    assert sensorStateManagerProvider != null;
    this.sensorStateManagerProvider = sensorStateManagerProvider;
    assert sensorConnectorProvider != null;
    this.sensorConnectorProvider = sensorConnectorProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert userProfileProvider != null;
    this.userProfileProvider = userProfileProvider;
    assert activityHelperProvider != null;
    this.activityHelperProvider = activityHelperProvider;
    assert watchListProvider != null;
    this.watchListProvider = watchListProvider;
  }

  public static dagger.MembersInjector<NewMoveFragment> create(
      Provider<HeartRateManager> heartRateManagerProvider,
      Provider<WatchStateStore> pairingStateProvider,
      Provider<SensorStateManager> sensorStateManagerProvider,
      Provider<SensorConnector> sensorConnectorProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<UserProfile> userProfileProvider, Provider<ActivityHelper> activityHelperProvider,
      Provider<WatchList> watchListProvider) {  
      // The public factory is the only way to get an injector, since the constructor is private.
      return new NewMoveFragment_MembersInjector(heartRateManagerProvider, pairingStateProvider, sensorStateManagerProvider, sensorConnectorProvider, settingsStoreProvider, userProfileProvider, activityHelperProvider, watchListProvider);
  }
}
