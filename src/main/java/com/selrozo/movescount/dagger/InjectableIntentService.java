/*
 * Injects in the constructor, before subclass field initializers run, so those initializers would
 * overwrite injected fields.
 */
package com.selrozo.movescount.dagger;

import android.app.IntentService;

public abstract class InjectableIntentService extends IntentService {
    public InjectableIntentService(String name) {
        super(name);
        inject(InjectionHolder.INSTANCE.injector);
    }

    protected abstract void inject(AppComponent2 component);
}
