/*
 * Members injector for RecordMoveActivity. create wraps three providers. injectMembers sets the
 * toolbar through ToolbarInjector, then fills the move repository and settings store fields with a
 * fresh get() on each provider per call. Because the providers themselves are held, each injection
 * asks them again.
 */
package com.selrozo.movescount.recordmove.activity;

import android.support.v7.widget.Toolbar;

import dagger.MembersInjector;

import com.selrozo.movescount.activity.ToolbarInjector;
import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.storage.SettingsStore;

import javax.inject.Provider;

public final class RecordMoveActivityInjector
    implements MembersInjector<RecordMoveActivity> {
  private final Provider<Toolbar> toolbarProvider;
  private final Provider<MoveRepository> moveHeaderStorageProvider;
  private final Provider<SettingsStore> settingsStoreProvider;

  @Override
  public void injectMembers(RecordMoveActivity instance) {
    // A null instance fails before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    ToolbarInjector.injectToolbar(instance, toolbarProvider);
    instance.moveHeaderStorage = moveHeaderStorageProvider.get();
    // The settings store goes into the field named moveDataStorage.
    instance.moveDataStorage = settingsStoreProvider.get();
  }

  private RecordMoveActivityInjector(Provider<Toolbar> toolbarProvider, Provider<MoveRepository> moveHeaderStorageProvider, Provider<SettingsStore> settingsStoreProvider) {
    // These asserts run only when assertions are enabled with -ea. Otherwise a null provider is
    // stored and fails later at get().
    assert toolbarProvider != null;
    this.toolbarProvider = toolbarProvider;
    assert moveHeaderStorageProvider != null;
    this.moveHeaderStorageProvider = moveHeaderStorageProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  /**
   * With the constructor private, this static factory is the only way to build an injector.
   */
  public static MembersInjector<RecordMoveActivity> create(Provider<Toolbar> toolbarProvider, Provider<MoveRepository> moveHeaderStorageProvider, Provider<SettingsStore> settingsStoreProvider) {
    return new RecordMoveActivityInjector(toolbarProvider, moveHeaderStorageProvider, settingsStoreProvider);
  }
}
