/*
 * Checks where the launch screen sends the user. With no credentials, the next started activity is
 * the tour, and the test then renders the tour to check that its page indicator marks the current
 * page. With credentials stored beforehand through the injected session, it is the main screen.
 */
package com.selrozo.movescount.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;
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
    public void signedOutUserGoesToTheTourWhoseCurrentPageShows() {
        // setup() drives the activity through create, start and resume, which is where it picks
        // the next screen.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TourActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The tour's row of page dots: the current page's dot stands out from what is around it.
        TourActivity tour = Robolectric.buildActivity(TourActivity.class, next).setup().get();
        View screen = tour.getWindow().getDecorView();
        // Draws the whole window into an ARGB bitmap so that single pixels can be compared.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        View pager = tour.findViewById(R.id.tour_pager);
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        // Dot spacing comes from the pager width: a 700 px pager gives 700 / 3.5 / 5 − 4 = 36,
        // truncated to 36, plus 4 = 40 px. Four spacings span five dot positions.
        float spacing = (int) (pager.getWidth() / 3.5f / 5 - 4) + 4;
        // x centres that span: with a 700 px pager and a spacing of 40, the first dot lies (700 −
        // 160) / 2 = 270 px right of the pager's left edge.
        int x = Math.round(at[0] + (pager.getWidth() - spacing * 4) / 2f);
        // The sampled row lies 5 dp above the bottom of the pager.
        int y = at[1] + pager.getHeight() - SelrozoApplication.dpToPx(5);
        // The first dot's pixel must differ from the pixel halfway to the second dot.
        assertNotEquals(shot.getPixel(x + Math.round(spacing / 2), y), shot.getPixel(x, y));
    }

    @Test
    public void signedInUserGoesToTheMainScreen() {
        // The same session the whole graph shares, reached the way the launcher gets it.
        SplashScreenActivity probe = new SplashScreenActivity();
        // The credentials must be stored before the splash is built below, since it decides where
        // to go during setup.
        InjectionHolder.INSTANCE.injector.inject(probe);
        probe.session.setCredentials(new CredentialStore.Credentials("key-1", "runner@example.com"));

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
