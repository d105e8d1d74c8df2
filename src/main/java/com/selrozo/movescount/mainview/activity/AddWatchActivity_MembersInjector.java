/*
 * Dagger members injector for AddWatchActivity. create wraps a toolbar provider, and injectMembers
 * passes the activity and that provider to ToolbarInjector.injectToolbar, which is the only
 * injection this class performs.
 */
package com.selrozo.movescount.mainview.activity;

import android.support.v7.widget.Toolbar;

import dagger.MembersInjector;

import com.selrozo.movescount.activity.ToolbarInjector;

import javax.inject.Provider;

public final class AddWatchActivity_MembersInjector implements MembersInjector<AddWatchActivity> {
  private final Provider<Toolbar> toolbarProvider;

  @Override
  public final void injectMembers(AddWatchActivity instance) {
    AddWatchActivity target = instance;
    // A null activity is rejected with a NullPointerException before anything is injected.
    if (target == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    ToolbarInjector.injectToolbar(target, toolbarProvider);
  }

  private AddWatchActivity_MembersInjector(Provider<Toolbar> toolbarProvider) {
    // The assert runs only when assertions are enabled. Otherwise a null provider is stored as is.
    assert toolbarProvider != null;
    this.toolbarProvider = toolbarProvider;
  }

  public static MembersInjector<AddWatchActivity> create(Provider<Toolbar>
      toolbarProvider) {
    return new AddWatchActivity_MembersInjector(toolbarProvider);
  }
}
