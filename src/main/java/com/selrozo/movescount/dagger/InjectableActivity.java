/*
 * Injects each activity from the shared AppComponent2 right after super.onCreate; anything that
 * runs during super.onCreate still sees the fields unset.
 */
package com.selrozo.movescount.dagger;

import android.os.Bundle;

public abstract class InjectableActivity extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // InjectionHolder's injector must be assigned before any activity is created, or
        // subclasses receive null.
        inject(InjectionHolder.INSTANCE.injector);
    }

    protected abstract void inject(AppComponent2 component);
}
