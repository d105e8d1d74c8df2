/*
 * Dagger members injector that puts one object from each of four providers into fields of an
 * AddPhotoFragment. create wraps the providers, and each later injectMembers call asks every
 * provider once and assigns the results. Each fragment therefore gets whatever its provider
 * returns at that moment, shared or new depending on how the provider is scoped.
 */
package com.selrozo.movescount.mainview.fragment;

import com.selrozo.movescount.storage.MediaRepository;
import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.storage.cache.CacheStore;
import com.selrozo.movescount.util.ActivityHelper;

import javax.inject.Provider;

import dagger.MembersInjector;

/**
 * Fills the injected fields of AddPhotoFragment. The field names differ from the provider names:
 * moveRepositoryProvider feeds headerStorage, mediaRepositoryProvider feeds mediaStorage and cacheStoreProvider
 * feeds cacheStorage.
 */
public final class AddPhotoFragment_MembersInjector implements MembersInjector<AddPhotoFragment> {
    /**
     * Stored once at construction and read on every injectMembers call, so one injector can serve
     * many fragments.
     */
    private final Provider<MoveRepository> moveRepositoryProvider;
    private final Provider<MediaRepository> mediaRepositoryProvider;
    private final Provider<CacheStore> cacheStoreProvider;
    private final Provider<ActivityHelper> activityHelperProvider;

    @Override
    public void injectMembers(AddPhotoFragment instance) {
        // A null fragment fails here, before any provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Assignment order follows the field declarations; a provider that throws leaves the later
        // fields unset.
        instance.headerStorage = moveRepositoryProvider.get();
        instance.mediaStorage = mediaRepositoryProvider.get();
        instance.cacheStorage = cacheStoreProvider.get();
        instance.activityHelper = activityHelperProvider.get();
    }

    /**
     * The asserts only run when the runtime has assertions enabled; otherwise a null provider is
     * stored and fails with a NullPointerException at its get call in injectMembers.
     */
    private AddPhotoFragment_MembersInjector(Provider<MoveRepository> moveRepositoryProvider, Provider<MediaRepository> mediaRepositoryProvider, Provider<CacheStore> cacheStoreProvider, Provider<ActivityHelper> activityHelperProvider) {
        assert moveRepositoryProvider != null;
        this.moveRepositoryProvider = moveRepositoryProvider;
        assert mediaRepositoryProvider != null;
        this.mediaRepositoryProvider = mediaRepositoryProvider;
        assert cacheStoreProvider != null;
        this.cacheStoreProvider = cacheStoreProvider;
        assert activityHelperProvider != null;
        this.activityHelperProvider = activityHelperProvider;
    }

    /**
     * The constructor is private, so this factory is the only way to obtain the injector.
     */
    public static MembersInjector<AddPhotoFragment> create(Provider<MoveRepository> moveRepositoryProvider, Provider<MediaRepository> mediaRepositoryProvider, Provider<CacheStore> cacheStoreProvider, Provider<ActivityHelper> activityHelperProvider) {
        return new AddPhotoFragment_MembersInjector(moveRepositoryProvider, mediaRepositoryProvider, cacheStoreProvider, activityHelperProvider);
    }
}
