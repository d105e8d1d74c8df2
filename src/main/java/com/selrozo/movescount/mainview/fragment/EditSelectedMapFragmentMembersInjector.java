/*
 * Sets an EditSelectedMapFragment's mapSettings field to the SettingsStore from its Provider.
 * create is the only way to build the injector because the constructor is private. The
 * constructor's null check is an assert and runs only with assertions enabled.
 */
package com.selrozo.movescount.mainview.fragment;

import com.selrozo.movescount.storage.SettingsStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditSelectedMapFragmentMembersInjector implements dagger.MembersInjector<EditSelectedMapFragment> {
    private final Provider<SettingsStore> settingsStoreProvider;

    private EditSelectedMapFragmentMembersInjector(
            final Provider<SettingsStore> settingsStoreProvider) {
        assert settingsStoreProvider != null;
        this.settingsStoreProvider = settingsStoreProvider;
    }

    @Override
    public final void injectMembers(final EditSelectedMapFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // A fresh get() runs on each injection, so the field holds whatever the Provider returns
        // at that moment.
        instance.mapSettings = this.settingsStoreProvider.get();
    }

    public static MembersInjector<EditSelectedMapFragment> create(
            final Provider<SettingsStore> settingsStoreProvider) {
        return new EditSelectedMapFragmentMembersInjector(
                settingsStoreProvider);
    }
}
