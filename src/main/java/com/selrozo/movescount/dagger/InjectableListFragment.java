/*
 * Injects each list fragment in onCreate after super.onCreate, so the fields are unset in onAttach
 * and during super.onCreate.
 */
package com.selrozo.movescount.dagger;

import android.app.ListFragment;
import android.os.Bundle;

public abstract class InjectableListFragment extends ListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inject(InjectionHolder.INSTANCE.injector);
    }

    protected abstract void inject(AppComponent2 component);
}
