/*
 * Injects in its only constructor, the three-argument one, so subclasses must chain to it and
 * cannot be built from just a Context.
 */
package com.selrozo.movescount.dagger;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public abstract class InjectablePreference extends Preference {

    public InjectablePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inject(InjectionHolder.INSTANCE.injector);
    }

    protected abstract void inject(AppComponent2 component);
}
