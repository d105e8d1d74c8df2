/*
 * Fills the five injected fields of an Ambit3MoveFragment from Dagger providers. The static create
 * method builds the injector from one provider per field. injectMembers then calls get on each
 * provider once per call and assigns the result to the matching field. Because the injector keeps
 * the providers rather than the values, every injection asks them again. Whether that yields fresh
 * or shared objects depends on how each provider is bound.
 */
package com.selrozo.movescount.recordmove.fragment;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.format.MetricFormatter;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.SelrozoFormatter;

import javax.inject.Provider;

public final class Ambit3MoveFragment_MembersInjector implements dagger.MembersInjector<Ambit3MoveFragment> {
  private final Provider<WatchStateStore> pairingStateProvider;
  private final Provider<SelrozoDeviceServiceWrapper> deviceServiceProvider;
  private final Provider<SelrozoFormatter> formatterProvider;
  private final Provider<MetricFormatter> metricFormatterProvider;
  private final Provider<ActivityHelper> activityHelperProvider;

  @Override
  public final void injectMembers(Ambit3MoveFragment instance) {
    // A null target is rejected before any provider is asked, so no provider side effects happen
    // for a bad call.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.pairingState = pairingStateProvider.get();
    instance.deviceService = deviceServiceProvider.get();
    instance.formatter = formatterProvider.get();
    instance.metricFormatter = metricFormatterProvider.get();
    instance.activityHelper = activityHelperProvider.get();
  }

  private Ambit3MoveFragment_MembersInjector(Provider<WatchStateStore> pairingStateProvider,
      Provider<SelrozoDeviceServiceWrapper> deviceServiceProvider,
      Provider<SelrozoFormatter> formatterProvider, Provider<MetricFormatter> metricFormatterProvider,
      Provider<ActivityHelper> activityHelperProvider) {  
    // These asserts run only when JVM assertions are enabled. Otherwise a null provider is stored
    // here and fails only at the first injectMembers call.
    assert pairingStateProvider != null;
    this.pairingStateProvider = pairingStateProvider;
    assert deviceServiceProvider != null;
    this.deviceServiceProvider = deviceServiceProvider;
    assert formatterProvider != null;
    this.formatterProvider = formatterProvider;
    assert metricFormatterProvider != null;
    this.metricFormatterProvider = metricFormatterProvider;
    assert activityHelperProvider != null;
    this.activityHelperProvider = activityHelperProvider;
  }

  public static dagger.MembersInjector<Ambit3MoveFragment> create(
      Provider<WatchStateStore> pairingStateProvider,
      Provider<SelrozoDeviceServiceWrapper> deviceServiceProvider,
      Provider<SelrozoFormatter> formatterProvider, Provider<MetricFormatter> metricFormatterProvider,
      Provider<ActivityHelper> activityHelperProvider) {  
      // This is the only way to get an instance, since the constructor is private. Arguments go to
      // the constructor in the same order as the parameters.
      return new Ambit3MoveFragment_MembersInjector(pairingStateProvider, deviceServiceProvider, formatterProvider, metricFormatterProvider, activityHelperProvider);
  }
}
