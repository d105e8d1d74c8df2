/*
 * Holds two Gson TypeToken subclasses that fix generic types (a String-to-ActivityMetric map and a
 * UserDeviceDisplayedRule list) so Gson can read them at runtime despite erasure.
 */
package com.selrozo.movescount.dagger;

import com.google.gson.reflect.TypeToken;
import com.selrozo.movescount.model.UserDeviceDisplayedRule;
import com.selrozo.movescount.util.ActivitiesManifest;

import java.util.List;
import java.util.Map;

/*
 * A dagger module for providing Apis
 */
public final class ApiModule {

  /**
   * Subclassing makes the superclass type argument visible through reflection, which TypeToken's
   * constructor reads to build getType().
   */
  static final class ActivityMetricMapType extends TypeToken<Map<String, ActivitiesManifest.ActivityMetric>> {
    final ApiModule module;

    ActivityMetricMapType(final ApiModule module) {
      super();
      this.module = module;
    }
  }

  static final class DisplayedRuleListType extends TypeToken<List<UserDeviceDisplayedRule>> {
    final ApiModule module;

    DisplayedRuleListType(final ApiModule module) {
      super();
      this.module = module;
    }
  }
}
