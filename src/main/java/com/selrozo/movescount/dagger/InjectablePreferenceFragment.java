/*
 * Injects each preference fragment in onCreate after super.onCreate; anything super.onCreate
 * triggers sees the fields unset.
 */
package com.selrozo.movescount.dagger;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public abstract class InjectablePreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        inject(InjectionHolder.INSTANCE.injector);
    }

    protected abstract void inject(AppComponent2 component);

}
