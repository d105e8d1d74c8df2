/*
 * Dagger factory that hands out BundledResourceCopier instances built on a Context from
 * contextProvider; create is its only public entry.
 */
package com.selrozo.movescount.dagger;

import android.content.Context;

import com.selrozo.movescount.manager.BundledResourceCopier;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a BundledResourceCopier from the provided Context. Each
 * get() returns a new copier; nothing here remembers earlier ones.
 */
public final class BundledResourceCopierFactory implements Factory<BundledResourceCopier> {
    private final DeviceModule module;
    private final Provider<Context> contextProvider;

    @Override
    public BundledResourceCopier get() {
        // contextProvider is asked once per call, so each copier holds the Context current at that
        // call; checkNotNull cannot fail on a newly constructed object.
        BundledResourceCopier copier = Preconditions.checkNotNull(new BundledResourceCopier(this.contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
        return copier;
    }

    private BundledResourceCopierFactory(DeviceModule module, Provider<Context> contextProvider) {
        // The asserts guard the arguments only when enabled; with them off a null contextProvider
        // fails in get().
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public static Factory<BundledResourceCopier> create(DeviceModule module, Provider<Context> contextProvider) {
        return new BundledResourceCopierFactory(module, contextProvider);
    }
}
