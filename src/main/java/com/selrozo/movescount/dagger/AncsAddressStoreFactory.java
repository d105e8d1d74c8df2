/*
 * Dagger factory for AncsAddressStore: create wraps the module and a Context provider, and each
 * get() asks that provider for a Context and constructs a new store with it.
 */
package com.selrozo.movescount.dagger;

import android.content.Context;

import com.selrozo.movescount.suuntoconnectivity.codec.AncsAddressStore;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AncsAddressStoreFactory implements Factory<AncsAddressStore> {
    private final ConnectivityModule module;
    private final Provider<Context> contextProvider;

    @Override
    public final AncsAddressStore get() {
        // Built on the application Context from contextProvider, so the store is not tied to any
        // activity. DoubleCheck keeps one instance per component.
        return Preconditions.checkNotNull(new AncsAddressStore(this.contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private AncsAddressStoreFactory(ConnectivityModule module, Provider<Context> contextProvider) {
        // These asserts run only with assertions enabled; otherwise a null provider is accepted
        // here and fails later in get().
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    /**
     * The constructor is private, so this is the only way to build the factory.
     */
    public static Factory<AncsAddressStore> create(ConnectivityModule module, Provider<Context> contextProvider) {
        return new AncsAddressStoreFactory(module, contextProvider);
    }
}
