/*
 * Supplies ActivityHelper instances for injection: create() wraps a DeviceModule and a Context
 * provider, and each get() builds a new ActivityHelper from whatever Context that provider returns
 * at the moment of the call.
 */
package com.selrozo.movescount.dagger;

import android.content.Context;

import com.selrozo.movescount.util.ActivityHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ActivityHelperFactory implements Factory<ActivityHelper> {
    private final DeviceModule module;
    private final Provider<Context> contextProvider;

    @Override
    public ActivityHelper get() {
        // A newly constructed object is never null, so checkNotNull passes it straight through and
        // this call never throws.
        ActivityHelper helper = Preconditions.checkNotNull(new ActivityHelper(this.contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
        return helper;
    }

    private ActivityHelperFactory(DeviceModule module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public static Factory<ActivityHelper> create(DeviceModule module, Provider<Context> contextProvider) {
        return new ActivityHelperFactory(module, contextProvider);
    }
}
