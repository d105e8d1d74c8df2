package com.selrozo.movescount.mainview.fragment;

import com.selrozo.movescount.storage.SettingsStore;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets mapSettings on an EditSelectedMapFragment from a SettingsStore provider, which is queried
 * anew on each injection.
 */
public final class EditSelectedMapFragmentMembersInjector implements dagger.MembersInjector<EditSelectedMapFragment> {
    private final Provider<SettingsStore> mapStorageProvider;

    private EditSelectedMapFragmentMembersInjector(
            final Provider<SettingsStore> mapStorageProvider) {
        assert mapStorageProvider != null;
        this.mapStorageProvider = mapStorageProvider;
    }

    @Override
    public final void injectMembers(final EditSelectedMapFragment instance) {
        // A null fragment throws before the provider is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.mapSettings = this.mapStorageProvider.get();
    }

    public static MembersInjector<EditSelectedMapFragment> create(
            final Provider<SettingsStore> mapStorageProvider) {
        return new EditSelectedMapFragmentMembersInjector(
                mapStorageProvider);
    }
}
