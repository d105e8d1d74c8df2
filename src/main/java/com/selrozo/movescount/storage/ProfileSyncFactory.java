/*
 * Dagger factory for ProfileSync. The private constructor stores the five providers, and create is
 * the only way to build the factory from outside. Each get call resolves all five dependencies and
 * constructs a new ProfileSync from them.
 */
package com.selrozo.movescount.storage;

import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.model.ProfileImageResource;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.profile.UserProfile;

import javax.inject.Provider;

public final class ProfileSyncFactory implements dagger.internal.Factory<ProfileSync> {
  private final Provider<UserProfile> profileProvider;
  private final Provider<CredentialStore> credentialStoreProvider;
  private final Provider<RequestHelper> requestHelperProvider;
  private final Provider<MovescountService> movescountServiceProvider;
  private final Provider<ProfileImageResource> profileImageResourceProvider;

  @Override
  public ProfileSync get() {
    // Every call makes a fresh instance, and each instance subscribes to the credential stream in
    // its constructor. Two instances would therefore each start a sync per login.
    return new ProfileSync(profileProvider.get(), credentialStoreProvider.get(), requestHelperProvider.get(), movescountServiceProvider.get(), profileImageResourceProvider.get());
  }

  private ProfileSyncFactory(Provider<UserProfile> profileProvider, Provider<CredentialStore> credentialStoreProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider, Provider<ProfileImageResource> profileImageResourceProvider) {
    // These null checks run only when Java assertions are enabled; otherwise a null provider fails
    // later inside get.
    assert profileProvider != null;
    this.profileProvider = profileProvider;
    assert credentialStoreProvider != null;
    this.credentialStoreProvider = credentialStoreProvider;
    assert requestHelperProvider != null;
    this.requestHelperProvider = requestHelperProvider;
    assert movescountServiceProvider != null;
    this.movescountServiceProvider = movescountServiceProvider;
    assert profileImageResourceProvider != null;
    this.profileImageResourceProvider = profileImageResourceProvider;
  }

  public static dagger.internal.Factory<ProfileSync> create(Provider<UserProfile> profileProvider, Provider<CredentialStore> credentialStoreProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider, Provider<ProfileImageResource> profileImageResourceProvider) {
    return new ProfileSyncFactory(profileProvider, credentialStoreProvider, requestHelperProvider, movescountServiceProvider, profileImageResourceProvider);
  }
}
