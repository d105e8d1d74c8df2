/*
 * Dagger members injector for ManualMoveActivity. create wraps a Toolbar provider, and
 * injectMembers passes the activity and that provider to ToolbarInjector, which is the only
 * injection this class performs.
 */
package com.selrozo.movescount.manualmove.activity;

import android.support.v7.widget.Toolbar;

import dagger.MembersInjector;

import com.selrozo.movescount.activity.ToolbarInjector;

import javax.inject.Provider;

public final class ManualMoveActivityMembersInjector implements MembersInjector<ManualMoveActivity> {
  private final Provider<Toolbar> toolbarProvider;

  @Override
  public final void injectMembers(final ManualMoveActivity instance) {
    // A null activity is rejected with a NullPointerException before delegating.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    ToolbarInjector.injectToolbar(instance, toolbarProvider);
  }

  private ManualMoveActivityMembersInjector(final Provider<Toolbar> toolbarProvider) {
    // The check runs only when JVM assertions are enabled; otherwise a null provider is stored as
    // given.
    assert toolbarProvider != null;
    this.toolbarProvider = toolbarProvider;
  }

  public static MembersInjector<ManualMoveActivity> create(final Provider<Toolbar> toolbarProvider) {
      return new ManualMoveActivityMembersInjector(toolbarProvider);
  }
}
