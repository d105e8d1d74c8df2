/*
 * Holds one AppCompatActivity that ActivityFactory returns from its get.
 */
package com.selrozo.movescount.dagger;

import android.support.v7.app.AppCompatActivity;

public final class ActivityModule {

  final AppCompatActivity activity;

  public ActivityModule(AppCompatActivity activity) {
    this.activity = activity;
  }
}
