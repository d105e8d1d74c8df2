/*
 * Supplies a SyncHolder whose two dependencies, LogBookSyncOperation and DeviceSyncManager, are
 * handed over as Lazy wrappers rather than fetched. get() calls neither provider, so building the
 * holder does not build the sync objects. Each Lazy calls its provider on its own first get() and
 * returns that same value afterwards.
 */
package com.selrozo.movescount.dagger;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrozo.movescount.manager.sync.DeviceSyncManager;
import com.selrozo.movescount.manager.sync.LogBookSyncOperation;
import com.selrozo.movescount.manager.sync.SyncHolder;

import javax.inject.Provider;

public final class SyncHolderFactory implements Factory<SyncHolder> {
  private final DeviceModule module;

  private final Provider<LogBookSyncOperation> syncTaskFactoryProvider;

  private final Provider<DeviceSyncManager> deviceSyncManagerProvider;

  @Override
  public final SyncHolder get() {
    // DoubleCheck.lazy caches the first value it provides, behind a double-checked lock. A fresh
    // Lazy is made on every get() call, so two SyncHolders share a value only if the provider
    // itself returns a shared instance.
    Lazy<LogBookSyncOperation> syncTaskFactory = DoubleCheck.lazy(syncTaskFactoryProvider);
    Lazy<DeviceSyncManager> scheduler = DoubleCheck.lazy(deviceSyncManagerProvider);

    //noinspection ConstantConditions
    return Preconditions.checkNotNull(new SyncHolder(syncTaskFactory, scheduler), "Cannot return null from a non-@Nullable @Provides method");
  }

  private SyncHolderFactory(DeviceModule module, Provider<LogBookSyncOperation> syncTaskFactoryProvider, Provider<DeviceSyncManager> deviceSyncManagerProvider) {
    assert module != null;
    this.module = module;
    assert syncTaskFactoryProvider != null;
    this.syncTaskFactoryProvider = syncTaskFactoryProvider;
    assert deviceSyncManagerProvider != null;
    this.deviceSyncManagerProvider = deviceSyncManagerProvider;
  }

  /**
   * Static entry point that keeps both providers unread until a holder's Lazy is first asked for
   * its value.
   */
  public static Factory<SyncHolder> create(DeviceModule module, Provider<LogBookSyncOperation> syncTaskFactoryProvider, Provider<DeviceSyncManager> deviceSyncManagerProvider) {
    return new SyncHolderFactory(module, syncTaskFactoryProvider, deviceSyncManagerProvider);
  }
}
