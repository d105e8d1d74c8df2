/*
 * Holds shared app services in public fields that the injector fills during construction, so they
 * are ready once new returns; InjectionHolder.INSTANCE.injector must be set up before any instance
 * is created.
 */
package com.selrozo.movescount.controller;

import android.content.Context;

import com.selrozo.movescount.dagger.InjectionHolder;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.tweak.Tweaker;

public final class InjectableController {
    public Tweaker tweaker;
    public Context context;
    public ActivityHelper activityHelper;
    public RequestHelper requestHelper;
    public MovescountService movescountService;

    public InjectableController() {
        InjectionHolder.INSTANCE.injector.inject(this);
    }
}
