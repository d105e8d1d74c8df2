/*
 * Fills the storage field of a NotificationSettingsListFragment from a Dagger Provider. create
 * wraps the given provider in an injector. Each injectMembers call then asks the provider for a
 * NotificationSettingsStorage and assigns it to the fragment.
 */
package com.selrozo.movescount.fragment;

import com.selrozo.movescount.util.NotificationSettingsStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationSettingsListFragmentMembersInjector implements MembersInjector<NotificationSettingsListFragment> {
  private final Provider<NotificationSettingsStorage> storageProvider;

  @Override
  public final void injectMembers(NotificationSettingsListFragment instance) {
    // A null target fails at once with a NullPointerException instead of being skipped.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.storage = storageProvider.get();
  }

  private NotificationSettingsListFragmentMembersInjector(Provider<NotificationSettingsStorage> storageProvider) {  
    // The assert runs only when assertions are enabled; otherwise a null provider fails at the
    // first get call.
    assert storageProvider != null;
    this.storageProvider = storageProvider;
  }

  public static MembersInjector<NotificationSettingsListFragment> create(Provider<NotificationSettingsStorage> storageProvider) {  
      return new NotificationSettingsListFragmentMembersInjector(storageProvider);
  }
}
