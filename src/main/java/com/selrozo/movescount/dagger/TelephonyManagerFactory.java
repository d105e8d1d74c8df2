/*
 * Supplies TelephonyManager by asking the injected Context for the telephony system service and
 * casting the Object that getSystemService returns.
 */
package com.selrozo.movescount.dagger;

import android.content.Context;
import android.telephony.TelephonyManager;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TelephonyManagerFactory implements Factory<TelephonyManager> {
    private final ConnectivityModule2 module;
    private final Provider<Context> contextProvider;

    @Override
    public final TelephonyManager get() {
        // A null result, possible where the platform offers no telephony service, makes get()
        // throw a NullPointerException instead of passing null on.
        return Preconditions.checkNotNull((TelephonyManager) this.contextProvider.get().getSystemService(Context.TELEPHONY_SERVICE), "Cannot return null from a non-@Nullable @Provides method");
    }

    private TelephonyManagerFactory(ConnectivityModule2 module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public static Factory<TelephonyManager> create(ConnectivityModule2 module, Provider<Context> contextProvider) {
        return new TelephonyManagerFactory(module, contextProvider);
    }
}
