/*
 * Gives a MovesListFragment its MoveRepository and MetricFormatter by assigning package-private
 * fields from two held Provider instances.
 */
package com.selrozo.movescount.mainview.fragment;

import com.selrozo.movescount.format.MetricFormatter;
import com.selrozo.movescount.storage.MoveRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MovesListFragmentInjector implements MembersInjector<MovesListFragment> {
  private final Provider<MoveRepository> moveStorageProvider;

  private final Provider<MetricFormatter> metricFormatterProvider;

  /**
   * Assertions only run when enabled; a null provider otherwise fails later inside injectMembers.
   */
  private MovesListFragmentInjector(Provider<MoveRepository> moveStorageProvider, Provider<MetricFormatter> metricFormatterProvider) {
    assert moveStorageProvider != null;
    this.moveStorageProvider = moveStorageProvider;
    assert metricFormatterProvider != null;
    this.metricFormatterProvider = metricFormatterProvider;
  }

  @Override
  public void injectMembers(MovesListFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The MoveRepository goes to moveStorage.
    instance.moveStorage = moveStorageProvider.get();
    // The MetricFormatter from metricFormatterProvider goes to thumbnailLoader; the field is typed to
    // accept it.
    instance.metricFormatter = metricFormatterProvider.get();
  }

  /**
   * Returns the interface type, so callers depend only on injectMembers.
   */
  public static MembersInjector<MovesListFragment> create(Provider<MoveRepository> moveStorageProvider, Provider<MetricFormatter> metricFormatterProvider) {
      return new MovesListFragmentInjector(moveStorageProvider, metricFormatterProvider);
  }
}
