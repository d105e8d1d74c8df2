/*
 * Supplies jdeferred promise coordination: each get() returns a brand-new DefaultDeferredManager
 * typed as DeferredManager, so this factory by itself never hands the same manager to two callers.
 */
package com.selrozo.movescount.dagger;

import org.jdeferred.DeferredManager;
import org.jdeferred.impl.DefaultDeferredManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DeferredManagerFactory implements Factory<DeferredManager> {
    private final DeviceModule module;

    @Override
    public DeferredManager get() {
        // checkNotNull returns its argument unchanged, so the result is always the manager just
        // created.
        DeferredManager manager = (DeferredManager) Preconditions.checkNotNull(new DefaultDeferredManager(), "Cannot return null from a non-@Nullable @Provides method");
        return manager;
    }

    private DeferredManagerFactory(DeviceModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<DeferredManager> create(DeviceModule module) {
        return new DeferredManagerFactory(module);
    }
}
