/*
 * Injects in onCreate after super.onCreate, so fields are ready before onStartCommand or onBind
 * run.
 */
package com.selrozo.movescount.dagger;

import android.app.Service;

public abstract class InjectableService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        inject(InjectionHolder.INSTANCE.injector);
    }

    protected abstract void inject(AppComponent2 component);
}
