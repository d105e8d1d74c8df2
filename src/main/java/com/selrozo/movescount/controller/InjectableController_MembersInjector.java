/*
 * Injects InjectableController's five public fields straight from providers, so those fields must
 * stay accessible and non-final. The private constructor only stores the providers, and callers go
 * through create(). The real work happens later in injectMembers(), which can run on any number of
 * instances.
 */
package com.selrozo.movescount.controller;

import android.content.Context;

import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.tweak.Tweaker;

import javax.inject.Provider;

/**
 * Each call to injectMembers() fetches fresh values from the five providers and writes them into the public
 * fields of an InjectableController.
 */
public final class InjectableController_MembersInjector implements dagger.MembersInjector<InjectableController> {
  private final Provider<Tweaker> tweakerProvider;
  private final Provider<Context> contextProvider;
  private final Provider<ActivityHelper> activityHelperProvider;
  private final Provider<RequestHelper> requestHelperProvider;
  private final Provider<MovescountService> movescountServiceProvider;

  @Override
  public void injectMembers(InjectableController instance) {
    // The null instance is rejected before any provider runs, so no dependency is created for
    // nothing.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignments happen in field order; if a provider throws, earlier fields keep their new
    // values and later ones stay unchanged, leaving the instance partly injected.
    instance.tweaker = tweakerProvider.get();
    instance.context = contextProvider.get();
    instance.activityHelper = activityHelperProvider.get();
    instance.requestHelper = requestHelperProvider.get();
    instance.movescountService = movescountServiceProvider.get();
  }

  /**
   * These null checks are asserts and run only when assertions are enabled. With assertions off, a
   * null provider fails in injectMembers() as a NullPointerException.
   */
  private InjectableController_MembersInjector(Provider<Tweaker> tweakerProvider, Provider<Context> contextProvider, Provider<ActivityHelper> activityHelperProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider) {  assert tweakerProvider != null;
    this.tweakerProvider = tweakerProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert activityHelperProvider != null;
    this.activityHelperProvider = activityHelperProvider;
    assert requestHelperProvider != null;
    this.requestHelperProvider = requestHelperProvider;
    assert movescountServiceProvider != null;
    this.movescountServiceProvider = movescountServiceProvider;
  }

  /**
   * Providers are passed through as given; whether injected controllers share objects depends on
   * how each provider is scoped, not on this class.
   */
  public static dagger.MembersInjector<InjectableController> create(Provider<Tweaker> tweakerProvider, Provider<Context> contextProvider, Provider<ActivityHelper> activityHelperProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider) {  
      return new InjectableController_MembersInjector(tweakerProvider, contextProvider, activityHelperProvider, requestHelperProvider, movescountServiceProvider);
  }
}
