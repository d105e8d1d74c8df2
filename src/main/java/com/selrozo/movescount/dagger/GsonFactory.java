/*
 * Builds the Gson for the ApiModule bindings. Each get() starts a fresh GsonBuilder, registers
 * custom adapters for DateTime, several model types and two generic types, and then creates the
 * Gson. The factory holds only the ApiModule, which the two generic type helpers take as a
 * constructor argument.
 */
package com.selrozo.movescount.dagger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selrozo.movescount.activityfeed.model.ObjectType;
import com.selrozo.movescount.model.MetricTypes;
import com.selrozo.movescount.model.MoveData;
import com.selrozo.movescount.model.MoveMark;
import com.selrozo.movescount.model.PointOfInterest;
import com.selrozo.movescount.model.UserDeviceCustomMode;
import com.selrozo.movescount.util.JSONHelper;
import com.selrozo.movescount.util.json.ISO8601DateTypeAdapter;

import org.joda.time.DateTime;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GsonFactory implements Factory<Gson> {
  private final ApiModule module;

  private GsonFactory(ApiModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Gson get() {
    // The same module is passed to both type helpers.
    ApiModule module = this.module;
    // registerTypeAdapter matches on exact Type equality. The two generic entries therefore apply
    // only to values declared with exactly the Type their getType() returns.
    return Preconditions.checkNotNull(
        new GsonBuilder().registerTypeAdapter(DateTime.class, new ISO8601DateTypeAdapter())
            .registerTypeAdapter(new ApiModule.DisplayedRuleListType(module).getType(), new JSONHelper.UserDeviceDisplayedRuleTypeAdapter())
            .registerTypeAdapter(UserDeviceCustomMode.class, new JSONHelper.UserDeviceCustomModeTypeAdapter())
            .registerTypeAdapter(new ApiModule.ActivityMetricMapType(module).getType(), new JSONHelper.ActivityMetricTypeAdapter())
            .registerTypeAdapter(MetricTypes.MetricType.class, new JSONHelper.MetricTypeAdapter())
            .registerTypeAdapter(MetricTypes.GraphType.class, new JSONHelper.GraphTypeAdapter())
            .registerTypeAdapter(PointOfInterest.PointOfInterestType.class, new JSONHelper.POITypeAdapter())
            .registerTypeAdapter(MoveData.class, new JSONHelper.MoveDataTypeAdapter())
            .registerTypeAdapter(MoveMark.MoveMarkType.class, new JSONHelper.MoveMarkTypeAdapter())
            .registerTypeAdapter(ObjectType.class, new JSONHelper.ShoutObjectTypeAdapter())
            .create(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The name is create2, not create, so wiring code must call it by that name.
   */
  public static Factory<Gson> create2(ApiModule module) {
    return new GsonFactory(module);
  }
}
