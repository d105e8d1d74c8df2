/*
 * Supplies EditProfileFooterController instances for Dagger. create stores the SyncManager
 * provider. Each get call asks that provider for a manager and builds a new controller, so this
 * class caches nothing.
 */
package com.selrozo.movescount.controller;

import com.selrozo.movescount.manager.connect.SyncManager;

import javax.inject.Provider;

public final class EditProfileFooterController_Factory implements dagger.internal.Factory<EditProfileFooterController> {
  private final Provider<SyncManager> managerProvider;

  private EditProfileFooterController_Factory(Provider<SyncManager> managerProvider) {  
    assert managerProvider != null;
    this.managerProvider = managerProvider;  
  }

  @Override
  public EditProfileFooterController get() {  
    // Builds a new controller on every call, with whatever SyncManager the provider returns now.
    return new EditProfileFooterController(
        managerProvider.get());
  }

  public static dagger.internal.Factory<EditProfileFooterController> create(Provider<SyncManager> managerProvider) {  
    return new EditProfileFooterController_Factory(managerProvider);
  }
}
