/*
 * Base activity that builds a per-activity injection component in onCreate and exposes it through
 * ComponentSource.get(). get() returns null until onCreate has run.
 */
package com.selrozo.movescount.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selrozo.movescount.dagger.ActivityModule;
import com.selrozo.movescount.dagger.AppInjector;
import com.selrozo.movescount.dagger.ComponentSource;
import com.selrozo.movescount.dagger.InjectionHolder;

public class InjectableActivity extends AppCompatActivity implements ComponentSource {

    public AppInjector component;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Builds the component from the shared injector with an ActivityModule bound to this
        // activity, after super.onCreate.
        component = InjectionHolder.INSTANCE.injector.plus(new ActivityModule(this));
    }

    @Override
    public final AppInjector get() {
        return component;
    }


}
