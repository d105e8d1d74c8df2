package com.selrozo.movescount.dagger;

import com.google.gson.reflect.TypeToken;
import com.selrozo.movescount.util.ActivitiesManifest;

import java.util.Map;

final class ApiModule$1 extends TypeToken<Map<String, ActivitiesManifest.ActivityMetric>> {
  final /* synthetic */ ApiModule val$module;

  ApiModule$1(final ApiModule module) {
    super();
    this.val$module = module;
  }
}
