/*
 * Dagger factory that builds a new MoveSyncer on each get call, taking the current value from each
 * of its five providers. Instances come only from create, since the constructor is private.
 */
package com.selrozo.movescount.storage;

import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.rest.MovescountService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MoveSyncerFactory implements Factory<MoveSyncer> {
  private final Provider<RequestHelper> requestHelper;
  private final Provider<MovescountService> service;
  private final Provider<MoveRepository> moves;
  private final Provider<MediaRepository> media;
  private final Provider<SettingsStore> settings;

  @Override
  public final MoveSyncer get() {
    return new MoveSyncer(requestHelper.get(), service.get(), moves.get(), media.get(), settings.get());
  }

  /**
   * The asserts reject null providers only when the JVM runs with assertions enabled. Otherwise a
   * null provider causes a NullPointerException later, when get dereferences it.
   */
  private MoveSyncerFactory(Provider<RequestHelper> requestHelper, Provider<MovescountService> service, Provider<MoveRepository> moves, Provider<MediaRepository> media, Provider<SettingsStore> settings) {
    assert requestHelper != null;
    this.requestHelper = requestHelper;
    assert service != null;
    this.service = service;
    assert moves != null;
    this.moves = moves;
    assert media != null;
    this.media = media;
    assert settings != null;
    this.settings = settings;
  }

  public static Factory<MoveSyncer> create(Provider<RequestHelper> requestHelper, Provider<MovescountService> service, Provider<MoveRepository> moves, Provider<MediaRepository> media, Provider<SettingsStore> settings) {
    return new MoveSyncerFactory(requestHelper, service, moves, media, settings);
  }
}
