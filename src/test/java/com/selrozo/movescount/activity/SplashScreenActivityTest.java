package com.selrozo.movescount.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.dagger.InjectionHolder;
import com.selrozo.movescount.mainview.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void signedOutUserGoesToTheTour() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TourActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedInUserGoesToTheMainScreen() {
        // The same session the whole graph shares, reached the way the launcher gets it.
        SplashScreenActivity probe = new SplashScreenActivity();
        InjectionHolder.INSTANCE.injector.inject(probe);
        probe.session.setCredentials(new CredentialStore.Credentials("key-1", "runner@example.com"));

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
