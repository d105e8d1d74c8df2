/*
 * Builds a Dagger members injector that assigns eight fields of an already constructed
 * MoveService, one from each captured provider. The constructor is private, so create() is the
 * only entry point; it keeps the providers in final fields. Each injectMembers() call asks every
 * provider for one value and stores it, in the order written. Whether repeated calls hand out the
 * same objects depends on how each provider is scoped.
 */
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

public final class MoveServiceMembersInjector implements MembersInjector<MoveService> {
    private final Provider<DeviceStore> deviceStoreProvider;
    private final Provider<MediaRepository> mediaRepositoryProvider;
    private final Provider<MoveSyncer> moveDataProvider;
    private final Provider<MoveRepository> moveRepositoryProvider;
    private final Provider<CredentialStore> credentialStoreProvider;
    private final Provider<RequestHelper> requestHelperProvider;
    private final Provider<MovescountService> movescountServiceProvider;
    private final Provider<UserDevicePoster> posterProvider;

    @Override
    public final void injectMembers(MoveService instance) {
        // A null target fails fast with a NullPointerException before any provider is asked for a
        // value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Several targets are named differently from their providers: the DeviceStore value
            // goes to appSession, MediaRepository to mediaStorage, MoveSyncer to moveUploader,
            // MoveRepository to moveStorage and UserDevicePoster to devicePoster.
            instance.appSession = deviceStoreProvider.get();
            instance.mediaStorage = mediaRepositoryProvider.get();
            instance.moveUploader = moveDataProvider.get();
            instance.moveStorage = moveRepositoryProvider.get();
            instance.credentialStore = credentialStoreProvider.get();
            instance.requestHelper = requestHelperProvider.get();
            instance.movescountService = movescountServiceProvider.get();
            instance.devicePoster = posterProvider.get();
        }
    }

    private MoveServiceMembersInjector(Provider<DeviceStore> deviceStoreProvider, Provider<MediaRepository> mediaRepositoryProvider, Provider<MoveSyncer> moveDataProvider,
                                       Provider<MoveRepository> moveRepositoryProvider, Provider<CredentialStore> credentialStoreProvider, Provider<RequestHelper> requestHelperProvider,
                                       Provider<MovescountService> movescountServiceProvider, Provider<UserDevicePoster> posterProvider) {
        // The asserts are evaluated only when Java assertions are enabled; without them a null
        // provider is accepted here and fails at the first injectMembers call instead.
        assert deviceStoreProvider != null;
        this.deviceStoreProvider = deviceStoreProvider;
        assert mediaRepositoryProvider != null;
        this.mediaRepositoryProvider = mediaRepositoryProvider;
        assert moveDataProvider != null;
        this.moveDataProvider = moveDataProvider;
        assert moveRepositoryProvider != null;
        this.moveRepositoryProvider = moveRepositoryProvider;
        assert credentialStoreProvider != null;
        this.credentialStoreProvider = credentialStoreProvider;
        assert requestHelperProvider != null;
        this.requestHelperProvider = requestHelperProvider;
        assert movescountServiceProvider != null;
        this.movescountServiceProvider = movescountServiceProvider;
        assert posterProvider != null;
        this.posterProvider = posterProvider;
    }

    /**
     * create() is the public factory for the private constructor and passes all eight providers
     * through in the same order, adding no checks of its own.
     */
    public static MembersInjector<MoveService> create(Provider<DeviceStore> deviceStoreProvider, Provider<MediaRepository> mediaRepositoryProvider, Provider<MoveSyncer> moveDataProvider,
                                                      Provider<MoveRepository> moveRepositoryProvider, Provider<CredentialStore> credentialStoreProvider, Provider<RequestHelper> requestHelperProvider,
                                                      Provider<MovescountService> movescountServiceProvider, Provider<UserDevicePoster> posterProvider) {
        return new MoveServiceMembersInjector(deviceStoreProvider, mediaRepositoryProvider, moveDataProvider, moveRepositoryProvider, credentialStoreProvider, requestHelperProvider, movescountServiceProvider, posterProvider);
    }
}
