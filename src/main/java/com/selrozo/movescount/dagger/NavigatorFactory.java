package com.selrozo.movescount.dagger;

import com.selrozo.movescount.messages.SnackbarMessenger;
import com.selrozo.movescount.messages.Messenger2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies Messenger2 as an ActivityMessenger; each call makes a new messenger, but all of them
 * wrap the same activity.
 */
public final class NavigatorFactory implements Factory<Messenger2> {
  private final ActivityModule module;

  @Override
  public Messenger2 get() {  
    return Preconditions.checkNotNull(
        new SnackbarMessenger(module.activity), "Cannot return null from a non-@Nullable @Provides method");
  }

  private NavigatorFactory(ActivityModule module) {  
    assert module != null;
    this.module = module;
  }

  public static Factory<Messenger2> create(ActivityModule module) {  
    return new NavigatorFactory(module);
  }
}
