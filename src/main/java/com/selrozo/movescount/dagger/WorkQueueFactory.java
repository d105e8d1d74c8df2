/*
 * Creates a new WorkQueueImplMainThread on each get(). AppComponent wraps the factory in
 * DoubleCheck, so the GATT server manager and the connectivity service share one queue.
 */
package com.selrozo.movescount.dagger;

import com.selrozo.movescount.util.workqueue.WorkQueue;
import com.selrozo.movescount.util.workqueue.WorkQueueImplMainThread;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WorkQueueFactory implements Factory<WorkQueue> {
    private final ConnectivityModule module;

    @Override
    public final WorkQueue get() {
        return Preconditions.checkNotNull(new WorkQueueImplMainThread(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private WorkQueueFactory(ConnectivityModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<WorkQueue> create(ConnectivityModule module) {
        return new WorkQueueFactory(module);
    }
}
