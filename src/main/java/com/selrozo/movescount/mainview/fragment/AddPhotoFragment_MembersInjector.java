package com.selrozo.movescount.mainview.fragment;

import com.selrozo.movescount.storage.MediaRepository;
import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.storage.cache.CacheStore;
import com.selrozo.movescount.util.ActivityHelper;

import javax.inject.Provider;

import dagger.MembersInjector;

/**
 * Fills the injected fields of AddPhotoFragment. The field names differ from the provider names:
 * dataStoreProvider feeds headerStorage, prefsProvider feeds mediaStorage and photoStoreProvider
 * feeds cacheStorage.
 */
public final class AddPhotoFragment_MembersInjector implements MembersInjector<AddPhotoFragment> {
    private final Provider<MoveRepository> dataStoreProvider;
    private final Provider<MediaRepository> prefsProvider;
    private final Provider<CacheStore> photoStoreProvider;
    private final Provider<ActivityHelper> activityHelperProvider;

    @Override
    public void injectMembers(AddPhotoFragment instance) {
        // A null instance is rejected before any provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // get() is called once per injection, so each provider decides whether instances are
        // shared.
        instance.headerStorage = dataStoreProvider.get();
        instance.mediaStorage = prefsProvider.get();
        instance.cacheStorage = photoStoreProvider.get();
        instance.activityHelper = activityHelperProvider.get();
    }

    private AddPhotoFragment_MembersInjector(Provider<MoveRepository> dataStoreProvider, Provider<MediaRepository> prefsProvider, Provider<CacheStore> photoStoreProvider, Provider<ActivityHelper> activityHelperProvider) {
        // These asserts run only when assertions are enabled; otherwise a null provider fails
        // later, in injectMembers.
        assert dataStoreProvider != null;
        this.dataStoreProvider = dataStoreProvider;
        assert prefsProvider != null;
        this.prefsProvider = prefsProvider;
        assert photoStoreProvider != null;
        this.photoStoreProvider = photoStoreProvider;
        assert activityHelperProvider != null;
        this.activityHelperProvider = activityHelperProvider;
    }

    /**
     * This is the only way to build the injector, since the constructor is private.
     */
    public static MembersInjector<AddPhotoFragment> create(Provider<MoveRepository> dataStoreProvider, Provider<MediaRepository> prefsProvider, Provider<CacheStore> photoStoreProvider, Provider<ActivityHelper> activityHelperProvider) {
        return new AddPhotoFragment_MembersInjector(dataStoreProvider, prefsProvider, photoStoreProvider, activityHelperProvider);
    }
}
