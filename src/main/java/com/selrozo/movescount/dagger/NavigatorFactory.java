package com.selrozo.movescount.dagger;

import com.selrozo.movescount.messages.SnackbarMessenger;
import com.selrozo.movescount.messages.Messenger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies Messenger as an ActivityMessenger; each call makes a new messenger, but all of them
 * wrap the same activity.
 */
public final class NavigatorFactory implements Factory<Messenger> {
  private final ActivityModule module;

  @Override
  public Messenger get() {  
    return Preconditions.checkNotNull(
        new SnackbarMessenger(module.activity), "Cannot return null from a non-@Nullable @Provides method");
  }

  private NavigatorFactory(ActivityModule module) {  
    assert module != null;
    this.module = module;
  }

  public static Factory<Messenger> create(ActivityModule module) {  
    return new NavigatorFactory(module);
  }
}
