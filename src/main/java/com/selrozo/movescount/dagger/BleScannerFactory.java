/*
 * Supplies a new BleScanner on every get(), built with no arguments, so nothing from the injection
 * graph reaches it.
 */
package com.selrozo.movescount.dagger;

import com.selrozo.movescount.suuntoconnectivity.codec.BleScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BleScannerFactory implements Factory<BleScanner> {
    private final ConnectivityModule module;

    @Override
    public final BleScanner get() {
        return Preconditions.checkNotNull(new BleScanner(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private BleScannerFactory(ConnectivityModule module) {
        assert module != null;
        this.module = module;
    }

    /**
     * The only way to obtain this factory. A null module fails the assert only when assertions are
     * enabled.
     */
    public static Factory<BleScanner> create(ConnectivityModule module) {
        return new BleScannerFactory(module);
    }
}
