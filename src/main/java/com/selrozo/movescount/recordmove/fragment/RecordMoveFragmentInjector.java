/*
 * Dagger members injector for RecordMoveFragment. create stores six providers, and each
 * injectMembers call asks every provider once and writes the results into the fragment's
 * package-private fields: sensor connector, heart-rate manager, settings, formatter, metric
 * formatter and activity helper. onCreateView triggers it through the activity's component and
 * relies on all six being set before sensor setup and view building start.
 */
package com.selrozo.movescount.recordmove.fragment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RecordMoveFragmentInjector
    implements MembersInjector<com.selrozo.movescount.recordmove.fragment.RecordMoveFragment> {
  /**
   * Supplies the fragment's sensorConnector field.
   */
  private final Provider<com.selrozo.movescount.manager.connection.SensorConnector> sensorManagerProvider;

  private final Provider<com.selrozo.movescount.manager.HeartRateManager> heartRateManagerProvider;

  private final Provider<com.selrozo.movescount.storage.SettingsStore> settingsProvider;

  private final Provider<com.selrozo.movescount.util.SelrozoFormatter> formatterProvider;

  /**
   * Supplies metricProvider, which formats the sample-based metrics.
   */
  private final Provider<com.selrozo.movescount.format.MetricFormatter> metricProviderProvider;

  private final Provider<com.selrozo.movescount.util.ActivityHelper> activityHelperProvider;

  @Override
  public void injectMembers(com.selrozo.movescount.recordmove.fragment.RecordMoveFragment instance) {
    // A null fragment fails with a descriptive NullPointerException before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is asked once per call, and the fields are written in declaration order.
    instance.sensorConnector = sensorManagerProvider.get();
    instance.heartRateManager = heartRateManagerProvider.get();
    instance.sensorSettings = settingsProvider.get();
    instance.formatter = formatterProvider.get();
    instance.metricProvider = metricProviderProvider.get();
    instance.activityHelper = activityHelperProvider.get();
  }

  /**
   * Private; instances come only from create.
   */
  private RecordMoveFragmentInjector(
      Provider<com.selrozo.movescount.manager.connection.SensorConnector> sensorManagerProvider,
      Provider<com.selrozo.movescount.manager.HeartRateManager> heartRateManagerProvider,
      Provider<com.selrozo.movescount.storage.SettingsStore> settingsProvider,
      Provider<com.selrozo.movescount.util.SelrozoFormatter> formatterProvider,
      Provider<com.selrozo.movescount.format.MetricFormatter> metricProviderProvider,
      Provider<com.selrozo.movescount.util.ActivityHelper> activityHelperProvider) {  
    // These asserts run only when assertions are enabled; otherwise a null provider is stored and
    // fails in injectMembers.
    assert sensorManagerProvider != null;
    this.sensorManagerProvider = sensorManagerProvider;
    assert heartRateManagerProvider != null;
    this.heartRateManagerProvider = heartRateManagerProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert formatterProvider != null;
    this.formatterProvider = formatterProvider;
    assert metricProviderProvider != null;
    this.metricProviderProvider = metricProviderProvider;
    assert activityHelperProvider != null;
    this.activityHelperProvider = activityHelperProvider;
  }

  public static MembersInjector<com.selrozo.movescount.recordmove.fragment.RecordMoveFragment> create(
      Provider<com.selrozo.movescount.manager.connection.SensorConnector> sensorManagerProvider,
      Provider<com.selrozo.movescount.manager.HeartRateManager> heartRateManagerProvider,
      Provider<com.selrozo.movescount.storage.SettingsStore> settingsProvider,
      Provider<com.selrozo.movescount.util.SelrozoFormatter> formatterProvider,
      Provider<com.selrozo.movescount.format.MetricFormatter> metricProviderProvider,
      Provider<com.selrozo.movescount.util.ActivityHelper> activityHelperProvider) {  
    // Passes the providers in the same order as the constructor parameters.
    return new RecordMoveFragmentInjector(sensorManagerProvider, heartRateManagerProvider, settingsProvider, formatterProvider, metricProviderProvider, activityHelperProvider);
  }
}
