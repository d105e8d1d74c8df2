/*
 * Dagger factory for LogBookSyncOperation. create stores six providers, and each get() takes one
 * value from each and builds a new operation with them. Whether those values are shared between
 * operations depends on how each provider is scoped.
 */
package com.selrozo.movescount.manager.sync;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.model.sml.converter.SmlToDiveConverter;
import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.util.wakelock.WakeLockService;

import javax.inject.Provider;

import org.jdeferred.DeferredManager;

/**
 * Each field supplies one constructor argument of LogBookSyncOperation.
 */
public final class LogBookSyncOperationFactory implements dagger.internal.Factory<LogBookSyncOperation> {
  private final Provider<SelrozoDeviceServiceWrapper> deviceServiceProvider;
  private final Provider<MoveRepository> storageProvider;
  private final Provider<DeferredManager> deferredManagerProvider;
  private final Provider<SettingsStore> preferencesProvider;
  private final Provider<SmlToDiveConverter> converterProvider;
  private final Provider<WakeLockService> wakeLockProvider;

  @Override
  public LogBookSyncOperation get() {
    // Arguments are passed in the order the LogBookSyncOperation constructor declares them;
    // swapping two same-typed providers here would compile only if their types matched, so order
    // must follow that constructor.
    return new LogBookSyncOperation(
        deviceServiceProvider.get(),
        storageProvider.get(),
        deferredManagerProvider.get(),
        preferencesProvider.get(),
        converterProvider.get(),
        wakeLockProvider.get());
  }


  /**
   * Private so instances come only from create.
   */
  private LogBookSyncOperationFactory(
      Provider<SelrozoDeviceServiceWrapper> deviceServiceProvider,
      Provider<MoveRepository> storageProvider,
      Provider<DeferredManager> deferredManagerProvider,
      Provider<SettingsStore> preferencesProvider,
      Provider<SmlToDiveConverter> converterProvider,
      Provider<WakeLockService> wakeLockProvider) {
    // Each assert only runs when JVM assertions are enabled; without them a null provider is
    // stored and fails only when get() calls it.
    assert deviceServiceProvider != null;
    this.deviceServiceProvider = deviceServiceProvider;
    assert storageProvider != null;
    this.storageProvider = storageProvider;
    assert deferredManagerProvider != null;
    this.deferredManagerProvider = deferredManagerProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert converterProvider != null;
    this.converterProvider = converterProvider;
    assert wakeLockProvider != null;
    this.wakeLockProvider = wakeLockProvider;
  }

  /**
   * Returns the factory under its Factory interface, so callers depend only on get().
   */
  public static dagger.internal.Factory<LogBookSyncOperation> create(
      Provider<SelrozoDeviceServiceWrapper> deviceServiceProvider,
      Provider<MoveRepository> storageProvider,
      Provider<DeferredManager> deferredManagerProvider,
      Provider<SettingsStore> preferencesProvider,
      Provider<SmlToDiveConverter> converterProvider,
      Provider<WakeLockService> wakeLockProvider) {
    return new LogBookSyncOperationFactory(
        deviceServiceProvider,
        storageProvider,
        deferredManagerProvider,
        preferencesProvider,
        converterProvider,
        wakeLockProvider);
  }
}
