/*
 * Gives ListPreference subclasses four constructors that each inject right after super, so
 * injection happens whichever one the inflater or caller uses. Injection runs before the subclass
 * constructor body and field initializers.
 */
package com.selrozo.movescount.dagger;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.ListPreference;
import android.util.AttributeSet;

public abstract class InjectableListPreference extends ListPreference {
    public InjectableListPreference(Context context) {
        super(context);
        inject(InjectionHolder.INSTANCE.injector);
    }

    public InjectableListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        inject(InjectionHolder.INSTANCE.injector);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InjectableListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inject(InjectionHolder.INSTANCE.injector);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InjectableListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inject(InjectionHolder.INSTANCE.injector);
    }

    protected abstract void inject(AppComponent2 component);
}
