/*
 * Returns the AppModule's Application as the graph's Context, so every Context dependent receives
 * the application rather than an Activity.
 */
package com.selrozo.movescount.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
    private final AppModule module;

    @Override
    public final Context get() {
        // Throws a NullPointerException on get() if the module was built with a null Application.
        return Preconditions.checkNotNull(this.module.application, "Cannot return null from a non-@Nullable @Provides method");
    }

    private ContextFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<Context> create(AppModule module) {
        return new ContextFactory(module);
    }
}
