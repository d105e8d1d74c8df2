package com.selrozo.movescount.manualmove.fragment;

import dagger.MembersInjector;

import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.util.SelrozoFormatter;

import javax.inject.Provider;

/**
 * Fills the details fragment's injected fields. Each provider is asked once per injection, so
 * provider scoping decides whether instances are shared.
 */
public final class ManualMoveDetailsFragment_MembersInjector implements MembersInjector<com.selrozo.movescount.manualmove.fragment.ManualMoveDetailsFragment> {
  private final Provider<MoveRepository> storageProvider;
  private final Provider<SelrozoFormatter> formatterProvider;
  private final Provider<SettingsStore> movesProvider;
  private final Provider<UserProfile> workoutStorageProvider;
  
  private ManualMoveDetailsFragment_MembersInjector(Provider<MoveRepository> storageProvider, Provider<SelrozoFormatter> formatterProvider, Provider<SettingsStore> movesProvider, Provider<UserProfile> workoutStorageProvider) {  
    // These checks are asserts, so they run only when assertions are enabled.
    assert storageProvider != null;
    this.storageProvider = storageProvider;
    assert formatterProvider != null;
    this.formatterProvider = formatterProvider;
    assert movesProvider != null;
    this.movesProvider = movesProvider;
    assert workoutStorageProvider != null;
    this.workoutStorageProvider = workoutStorageProvider;
  }

  @Override
  public void injectMembers(com.selrozo.movescount.manualmove.fragment.ManualMoveDetailsFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned by the provider's type, not its name: MoveRepository goes to
    // moveStorage, SettingsStore to storageManager, and UserProfile to unitSettings.
    instance.moveStorage = storageProvider.get();
    instance.formatter = formatterProvider.get();
    instance.storageManager = movesProvider.get();
    instance.unitSettings = workoutStorageProvider.get();
  }

  public static MembersInjector<com.selrozo.movescount.manualmove.fragment.ManualMoveDetailsFragment> create(Provider<MoveRepository> storageProvider, Provider<SelrozoFormatter> formatterProvider, Provider<SettingsStore> movesProvider, Provider<UserProfile> workoutStorageProvider) {  
      return new ManualMoveDetailsFragment_MembersInjector(storageProvider, formatterProvider, movesProvider, workoutStorageProvider);
  }
}
