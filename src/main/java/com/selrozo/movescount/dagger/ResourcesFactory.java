/*
 * Reads the Application's Resources again on every get() and throws a NullPointerException if the
 * result is null.
 */
package com.selrozo.movescount.dagger;

import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ResourcesFactory implements Factory<Resources> {
    private final AppModule module;

    @Override
    public final Resources get() {
        return Preconditions.checkNotNull(this.module.application.getResources(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private ResourcesFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<Resources> create(AppModule module) {
        return new ResourcesFactory(module);
    }
}
