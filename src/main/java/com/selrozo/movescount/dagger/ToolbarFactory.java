/*
 * Returns the toolbar view found in the activity that the given module holds, looking it up again
 * on every get().
 */
package com.selrozo.movescount.dagger;

import android.support.v7.widget.Toolbar;

import com.selrozo.movescount.android.R;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ToolbarFactory implements Factory<Toolbar> {
  private final ActivityModule module;

  @Override
  public Toolbar get() {  
    // findViewById returns null when the activity's current layout has no R.id.toolbar view, for
    // example before setContentView, and checkNotNull then throws; a view of another type fails
    // the cast first.
    Toolbar provided = (Toolbar) module.activity.findViewById(R.id.toolbar);
    return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
  }

  private ToolbarFactory(ActivityModule module) {  
    assert module != null;
    this.module = module;
  }

  public static Factory<Toolbar> create(ActivityModule module) {  
    return new ToolbarFactory(module);
  }
}
