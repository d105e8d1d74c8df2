package com.selrozo.movescount.dagger;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Only the three-argument constructor is declared, so subclasses must chain through it.
 */
public abstract class InjectableFrameLayout extends FrameLayout {
    public InjectableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AppComponent2 injector = InjectionHolder.INSTANCE.injector;
        inject(injector);
    }

    /**
     * Called from the constructor so subclasses can apply the injector to themselves.
     */
    protected void inject(AppComponent2 injector) {
    }
}
