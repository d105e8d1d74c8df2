/*
 * Supplies the activity held by an ActivityModule; each get returns that same stored activity
 * rather than a new one.
 */
package com.selrozo.movescount.dagger;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityFactory implements Factory<Activity> {
  private final ActivityModule module;

  @Override
  public Activity get() {  
    // Throws NullPointerException with this message if the module was built with a null activity.
    return Preconditions.checkNotNull(
        module.activity, "Cannot return null from a non-@Nullable @Provides method");
  }

  private ActivityFactory(ActivityModule module) {  
    assert module != null;
    this.module = module;
  }

  public static Factory<Activity> create(ActivityModule module) {  
    return new ActivityFactory(module);
  }
}
