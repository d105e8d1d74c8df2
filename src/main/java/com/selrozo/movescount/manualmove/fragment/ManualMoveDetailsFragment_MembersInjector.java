/*
 * Fills the four injected fields of a ManualMoveDetailsFragment from providers supplied at
 * creation. create builds the injector with one provider per dependency. injectMembers then calls
 * each provider's get once per call and stores the result in the fragment, so whether objects are
 * shared or new depends on the provider. The injector keeps no other state and can be reused for
 * many fragment instances.
 */
package com.selrozo.movescount.manualmove.fragment;

import dagger.MembersInjector;

import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.util.SelrozoFormatter;

import javax.inject.Provider;

public final class ManualMoveDetailsFragment_MembersInjector implements MembersInjector<com.selrozo.movescount.manualmove.fragment.ManualMoveDetailsFragment> {
  private final Provider<MoveRepository> moveRepositoryProvider;
  private final Provider<SelrozoFormatter> formatterProvider;
  private final Provider<SettingsStore> settingsStoreProvider;
  private final Provider<UserProfile> userProfileProvider;
  
  /**
   * The constructor is private, so instances come only from create. The asserts run only when
   * assertions are enabled in the JVM; otherwise a null provider shows up later as a
   * NullPointerException in injectMembers.
   */
  private ManualMoveDetailsFragment_MembersInjector(Provider<MoveRepository> moveRepositoryProvider, Provider<SelrozoFormatter> formatterProvider, Provider<SettingsStore> settingsStoreProvider, Provider<UserProfile> userProfileProvider) {  
    assert moveRepositoryProvider != null;
    this.moveRepositoryProvider = moveRepositoryProvider;
    assert formatterProvider != null;
    this.formatterProvider = formatterProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert userProfileProvider != null;
    this.userProfileProvider = userProfileProvider;
  }

  @Override
  public void injectMembers(com.selrozo.movescount.manualmove.fragment.ManualMoveDetailsFragment instance) {  
    // A null fragment is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Field names differ from the provider types: the repository goes into moveStorage, the
    // SettingsStore into storageManager and the UserProfile into unitSettings. Renaming a fragment
    // field needs the matching change here.
    instance.moveStorage = moveRepositoryProvider.get();
    instance.formatter = formatterProvider.get();
    instance.storageManager = settingsStoreProvider.get();
    instance.unitSettings = userProfileProvider.get();
  }

  public static MembersInjector<com.selrozo.movescount.manualmove.fragment.ManualMoveDetailsFragment> create(Provider<MoveRepository> moveRepositoryProvider, Provider<SelrozoFormatter> formatterProvider, Provider<SettingsStore> settingsStoreProvider, Provider<UserProfile> userProfileProvider) {  
      return new ManualMoveDetailsFragment_MembersInjector(moveRepositoryProvider, formatterProvider, settingsStoreProvider, userProfileProvider);
  }
}
