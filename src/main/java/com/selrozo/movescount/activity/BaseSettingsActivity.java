package com.selrozo.movescount.activity;

import android.os.Bundle;

import com.selrozo.movescount.dagger.AppInjector;

/**
 * Base of the older settings and debug screens: an activity with the theme's action bar whose
 * fragments take their injector from it, and which injects each screen once that injector exists.
 */
public abstract class BaseSettingsActivity extends InjectableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inject(get());
    }

    protected abstract void inject(AppInjector injector);
}
