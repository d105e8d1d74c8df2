/*
 * Builds SelrozoFormatter instances through dagger's Factory interface. create() wraps the two
 * providers, and get() pulls a Context and a UserProfile and passes them to the constructor, which
 * reads the default Locale's separators at that moment.
 */
package com.selrozo.movescount.util;

import android.content.Context;

import dagger.internal.Factory;

import com.selrozo.movescount.storage.profile.UserProfile;

import javax.inject.Provider;

/**
 * Each get() call builds a new SelrozoFormatter from the current provider values.
 */
public final class SelrozoFormatter_Factory implements Factory<SelrozoFormatter> {
  private final Provider<Context> contextProvider;
  private final Provider<UserProfile> userProfileProvider;

  public SelrozoFormatter_Factory(Provider<Context> contextProvider, Provider<UserProfile> userProfileProvider) {
        // These null checks run only when Java assertions are enabled; otherwise a null provider
        // fails later, at get().
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert userProfileProvider != null;
        this.userProfileProvider = userProfileProvider;
      }

  @Override
  public SelrozoFormatter get() {
    return new SelrozoFormatter(contextProvider.get(), userProfileProvider.get());
  }

  public static Factory<SelrozoFormatter> create(Provider<Context> contextProvider, Provider<UserProfile> userProfileProvider) {
    return new SelrozoFormatter_Factory(contextProvider, userProfileProvider);
  }
}
