package com.selrozo.movescount.service;

import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.DeviceStore;
import com.selrozo.movescount.storage.MediaRepository;
import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.storage.MoveSyncer;
import com.selrozo.movescount.util.UserDevicePoster;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the eight MoveService fields, calling get() once per field on each injection.
 */
public final class MoveServiceMembersInjector implements MembersInjector<MoveService> {
    private final Provider<DeviceStore> moveStorageProvider;
    private final Provider<MediaRepository> dataStoreProvider;
    private final Provider<MoveSyncer> moveDataProvider;
    private final Provider<MoveRepository> storageProvider;
    private final Provider<CredentialStore> controllerProvider;
    private final Provider<RequestHelper> managerProvider;
    private final Provider<MovescountService> restProvider;
    private final Provider<UserDevicePoster> posterProvider;

    @Override
    public final void injectMembers(MoveService instance) {
        // Rejects null explicitly, because a field write would otherwise fail with no message.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Provider names differ from the fields they feed, e.g. the DeviceStore provider sets
            // appSession and the MoveSyncer provider sets moveUploader.
            instance.appSession = moveStorageProvider.get();
            instance.mediaStorage = dataStoreProvider.get();
            instance.moveUploader = moveDataProvider.get();
            instance.moveStorage = storageProvider.get();
            instance.credentialStore = controllerProvider.get();
            instance.requestHelper = managerProvider.get();
            instance.movescountService = restProvider.get();
            instance.devicePoster = posterProvider.get();
        }
    }

    private MoveServiceMembersInjector(Provider<DeviceStore> moveStorageProvider, Provider<MediaRepository> dataStoreProvider, Provider<MoveSyncer> moveDataProvider,
                                       Provider<MoveRepository> storageProvider, Provider<CredentialStore> controllerProvider, Provider<RequestHelper> managerProvider,
                                       Provider<MovescountService> restProvider, Provider<UserDevicePoster> posterProvider) {
        // Asserts run only with assertions enabled. Otherwise a null provider fails at the first
        // injection.
        assert moveStorageProvider != null;
        this.moveStorageProvider = moveStorageProvider;
        assert dataStoreProvider != null;
        this.dataStoreProvider = dataStoreProvider;
        assert moveDataProvider != null;
        this.moveDataProvider = moveDataProvider;
        assert storageProvider != null;
        this.storageProvider = storageProvider;
        assert controllerProvider != null;
        this.controllerProvider = controllerProvider;
        assert managerProvider != null;
        this.managerProvider = managerProvider;
        assert restProvider != null;
        this.restProvider = restProvider;
        assert posterProvider != null;
        this.posterProvider = posterProvider;
    }

    /**
     * Arguments are passed through in the same order as the constructor, so the positions must
     * stay aligned with the field mapping in a.
     */
    public static MembersInjector<MoveService> create(Provider<DeviceStore> moveStorageProvider, Provider<MediaRepository> dataStoreProvider, Provider<MoveSyncer> moveDataProvider,
                                                      Provider<MoveRepository> storageProvider, Provider<CredentialStore> controllerProvider, Provider<RequestHelper> managerProvider,
                                                      Provider<MovescountService> restProvider, Provider<UserDevicePoster> posterProvider) {
        return new MoveServiceMembersInjector(moveStorageProvider, dataStoreProvider, moveDataProvider, storageProvider, controllerProvider, managerProvider, restProvider, posterProvider);
    }
}
