/*
 * Supplies a new AncsNotificationService on each get(), built from a context, a telephony manager,
 * notification settings storage and an AncsClient, all read from providers at call time. Instances
 * come only from create(), which stores the providers for get() to use later.
 */
package com.selrozo.movescount.dagger;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.selrozo.movescount.suuntoconnectivity.ancs.AncsClient;
import com.selrozo.movescount.suuntoconnectivity.ancs.AncsNotificationService;
import com.selrozo.movescount.util.NotificationSettingsStorage;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideAncsServiceFactory implements Factory<AncsNotificationService> {
  private final ConnectivityModule2 module;
  private final Provider<Context> contextProvider;
  private final Provider<TelephonyManager> telephonyManagerProvider;
  private final Provider<NotificationSettingsStorage> notificationSettingsProvider;
  private final Provider<AncsClient> ancsClientProvider;

  @Override
  public AncsNotificationService get() {  
    // All four providers are queried in argument order; an exception from any of them stops
    // construction, and later providers are not called.
    AncsNotificationService provided = new AncsNotificationService(contextProvider.get(), telephonyManagerProvider.get(), notificationSettingsProvider.get(), ancsClientProvider.get());
    // Throws NullPointerException with this message only if provided is null, which the new
    // expression above never yields.
    return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The asserts check for null only when assertions are enabled; without them, null arguments are
   * kept and surface as NullPointerException in get().
   */
  private ProvideAncsServiceFactory(ConnectivityModule2 module, Provider<Context> contextProvider, Provider<TelephonyManager> telephonyManagerProvider, Provider<NotificationSettingsStorage> notificationSettingsProvider, Provider<AncsClient> ancsClientProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert telephonyManagerProvider != null;
    this.telephonyManagerProvider = telephonyManagerProvider;
    assert notificationSettingsProvider != null;
    this.notificationSettingsProvider = notificationSettingsProvider;
    assert ancsClientProvider != null;
    this.ancsClientProvider = ancsClientProvider;
  }

  /**
   * Only wraps the private constructor and touches no provider.
   */
  public static Factory<AncsNotificationService> create(ConnectivityModule2 module, Provider<Context> contextProvider, Provider<TelephonyManager> telephonyManagerProvider, Provider<NotificationSettingsStorage> notificationSettingsProvider, Provider<AncsClient> ancsClientProvider) {  
    return new ProvideAncsServiceFactory(module, contextProvider, telephonyManagerProvider, notificationSettingsProvider, ancsClientProvider);
  }
}
