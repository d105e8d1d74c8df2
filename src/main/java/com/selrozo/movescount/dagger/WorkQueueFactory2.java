/*
 * Returns a new WorkQueueImpl typed as WorkQueue on each get(), taking no dependencies beyond the
 * module passed to create().
 */
package com.selrozo.movescount.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrozo.movescount.util.workqueue.WorkQueue;
import com.selrozo.movescount.util.workqueue.WorkQueueImpl;

public final class WorkQueueFactory2 implements Factory<WorkQueue> {
  private final DeviceModule module;

  @Override
  public final WorkQueue get() {
    //noinspection ConstantConditions
    return Preconditions.checkNotNull(new WorkQueueImpl(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private WorkQueueFactory2(DeviceModule module) {
    assert module != null;
    this.module = module;
  }

  public static Factory<WorkQueue> create(DeviceModule module) {
    return new WorkQueueFactory2(module);
  }
}
