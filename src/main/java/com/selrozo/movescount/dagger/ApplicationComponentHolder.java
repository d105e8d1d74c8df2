/*
 * Keeps the Analytics instance passed at construction in a final field.
 */
package com.selrozo.movescount.dagger;

import com.selrozo.movescount.analytics.Analytics;

public final class ApplicationComponentHolder {
  private final Analytics component;

  public ApplicationComponentHolder(Analytics component) {
    this.component = component;
  }
}
