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
  private final Provider<HeartRateManager> sensorManagerProvider;
  private final Provider<WatchStateStore> pairingStateProvider;
  private final Provider<SensorStateManager> hrBeltManagerProvider;
  private final Provider<SensorConnector> sensorConnectorProvider;
  private final Provider<SettingsStore> movePreferencesProvider;
  private final Provider<UserProfile> activityStorageProvider;
  private final Provider<ActivityHelper> activityHelperProvider;
  private final Provider<WatchList> sensorServiceProvider;

  @Override
  public final void injectMembers(NewMoveFragment instance) {
    // A null fragment is rejected before any provider is called, so no provider is consulted for
    // it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get() call may create a new object or return a shared one, depending on the provider.
    // The assignments do not depend on each other, so their order does not matter.
    instance.sensorManager = sensorManagerProvider.get();
    instance.pairingState = pairingStateProvider.get();
    instance.hrBeltManager = hrBeltManagerProvider.get();
    instance.sensorConnector = sensorConnectorProvider.get();
    instance.movePreferences = movePreferencesProvider.get();
    instance.userProfile = activityStorageProvider.get();
    instance.activityHelper = activityHelperProvider.get();
    instance.watchList = sensorServiceProvider.get();
  }

  private NewMoveFragment_MembersInjector(Provider<HeartRateManager> sensorManagerProvider,
      Provider<WatchStateStore> pairingStateProvider,
      Provider<SensorStateManager> hrBeltManagerProvider,
      Provider<SensorConnector> sensorConnectorProvider,
      Provider<SettingsStore> movePreferencesProvider,
      Provider<UserProfile> activityStorageProvider, Provider<ActivityHelper> activityHelperProvider,
      Provider<WatchList> sensorServiceProvider) {  
    // Checked only when assertions are enabled. Without them a null provider is stored and fails
    // later, when the injector is used.
    assert sensorManagerProvider != null;
    this.sensorManagerProvider = sensorManagerProvider;
    assert pairingStateProvider != null;
    this.pairingStateProvider = pairingStateProvider;
    assert hrBeltManagerProvider != null;
    this.hrBeltManagerProvider = hrBeltManagerProvider;
    assert sensorConnectorProvider != null;
    this.sensorConnectorProvider = sensorConnectorProvider;
    assert movePreferencesProvider != null;
    this.movePreferencesProvider = movePreferencesProvider;
    assert activityStorageProvider != null;
    this.activityStorageProvider = activityStorageProvider;
    assert activityHelperProvider != null;
    this.activityHelperProvider = activityHelperProvider;
    assert sensorServiceProvider != null;
    this.sensorServiceProvider = sensorServiceProvider;
  }

  /**
   * Public factory. The argument order must match the private constructor's parameter order,
   * because several parameters share no type checks beyond their generic type.
   */
  public static dagger.MembersInjector<NewMoveFragment> create(
      Provider<HeartRateManager> sensorManagerProvider,
      Provider<WatchStateStore> pairingStateProvider,
      Provider<SensorStateManager> hrBeltManagerProvider,
      Provider<SensorConnector> sensorConnectorProvider,
      Provider<SettingsStore> movePreferencesProvider,
      Provider<UserProfile> activityStorageProvider, Provider<ActivityHelper> activityHelperProvider,
      Provider<WatchList> sensorServiceProvider) {  
      return new NewMoveFragment_MembersInjector(sensorManagerProvider, pairingStateProvider, hrBeltManagerProvider, sensorConnectorProvider, movePreferencesProvider, activityStorageProvider, activityHelperProvider, sensorServiceProvider);
  }
}
