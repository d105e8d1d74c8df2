/*
 * Builds a Dagger members injector that fills four fields of an already constructed ANCSService.
 * The constructor is private, so create() is the only way to build one; it captures the providers.
 * Each injectMembers() call then asks every provider for one value and assigns it.
 */
package com.selrozo.movescount.service;

import com.selrozo.movescount.suuntoconnectivity.ancs.AncsClient;
import com.selrozo.movescount.suuntoconnectivity.ancs.AncsNotificationService;
import com.selrozo.movescount.suuntoconnectivity.codec.AncsAddressStore;
import com.selrozo.movescount.suuntoconnectivity.codec.BleScanner;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ANCSServiceMembersInjector implements MembersInjector<ANCSService> {
    private final Provider<AncsNotificationService> hubProvider;
    private final Provider<AncsClient> ancsClientProvider;
    private final Provider<AncsAddressStore> ancsAddressStoreProvider;
    private final Provider<BleScanner> bleScannerProvider;

    @Override
    public final void injectMembers(ANCSService instance) {
        // A null target is rejected before any provider's get() runs, so no dependency is created
        // for it.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.hub = hubProvider.get();
            instance.ancsClient = ancsClientProvider.get();
            // Field and provider names differ here: the address-store value goes to
            // connectionSource and the scanner value goes to connectionConfig, so match them by
            // type when editing.
            instance.connectionSource = ancsAddressStoreProvider.get();
            instance.connectionConfig = bleScannerProvider.get();
        }
    }

    private ANCSServiceMembersInjector(Provider<AncsNotificationService> hubProvider, Provider<AncsClient> ancsClientProvider, Provider<AncsAddressStore> ancsAddressStoreProvider,
                                       Provider<BleScanner> bleScannerProvider) {
        // These assert checks run only when Java assertions are enabled; otherwise a null provider
        // is stored and fails later inside injectMembers with a NullPointerException.
        assert hubProvider != null;
        this.hubProvider = hubProvider;
        assert ancsClientProvider != null;
        this.ancsClientProvider = ancsClientProvider;
        assert ancsAddressStoreProvider != null;
        this.ancsAddressStoreProvider = ancsAddressStoreProvider;
        assert bleScannerProvider != null;
        this.bleScannerProvider = bleScannerProvider;
    }

    /**
     * Arguments bind to fields only by position: first hubProvider, then ancsClientProvider,
     * ancsAddressStoreProvider and bleScannerProvider, whatever the parameters are called.
     */
    public static MembersInjector<ANCSService> create(Provider<AncsNotificationService> ancsNotificationServiceProvider, Provider<AncsClient> movescountControllerProvider,
                                                      Provider<AncsAddressStore> movescountRestProvider, Provider<BleScanner> userDataStoreProvider) {
        return new ANCSServiceMembersInjector(ancsNotificationServiceProvider, movescountControllerProvider, movescountRestProvider, userDataStoreProvider);
    }
}
