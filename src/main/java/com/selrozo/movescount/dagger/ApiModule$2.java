package com.selrozo.movescount.dagger;

import com.google.gson.reflect.TypeToken;
import com.selrozo.movescount.model.UserDeviceDisplayedRule;

import java.util.List;

final class ApiModule$2 extends TypeToken<List<UserDeviceDisplayedRule>> {
  final /* synthetic */ ApiModule val$module;

  ApiModule$2(final ApiModule module) {
    super();
    this.val$module = module;
  }
}
