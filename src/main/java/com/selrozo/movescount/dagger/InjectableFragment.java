/*
 * Injects each fragment in onCreate after super.onCreate; onAttach runs earlier, so the fields are
 * still unset there.
 */
package com.selrozo.movescount.dagger;

import android.app.Fragment;
import android.os.Bundle;

public abstract class InjectableFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inject(InjectionHolder.INSTANCE.injector);
    }

    protected abstract void inject(AppComponent2 component);
}
