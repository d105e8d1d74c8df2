/*
 * Covers all four View constructors, each injecting right after super, so the view is filled
 * whether it is inflated or built in code. Injection runs before the subclass constructor body.
 */
package com.selrozo.movescount.dagger;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public abstract class InjectableView extends View {
    public InjectableView(Context context) {
        super(context);
        inject(InjectionHolder.INSTANCE.injector);
    }

    public InjectableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inject(InjectionHolder.INSTANCE.injector);
    }

    public InjectableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inject(InjectionHolder.INSTANCE.injector);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InjectableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inject(InjectionHolder.INSTANCE.injector);
    }

    protected abstract void inject(AppComponent2 component);
}
