package com.selrozo.movescount.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Back as the system takes it when the activity leaves it to the system (Android 12 and later): the
 * device finishes the activity, or sends the app to the background from its first screen (see
 * Device.back). Robolectric leaves that call unanswered.
 */
@Implements(Activity.class)
public class ShadowDeviceActivity extends ShadowActivity {

    /** The activity whose back press reached the system, until the device takes it. */
    static Activity backToSystem;

    @RealObject
    private Activity activity;

    @Implementation
    protected void onBackInvoked() {
        backToSystem = activity;
    }

    /** The platform's back: the activity's fragment back stack is popped first (Robolectric only finishes). */
    @Implementation
    protected void onBackPressed() {
        reflector(Platform.class, activity).onBackPressed();
    }

    @ForType(Activity.class)
    interface Platform {
        @Direct
        void onBackPressed();
    }
}
