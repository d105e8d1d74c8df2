package com.selrozo.movescount.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.rest.BackendUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The device's part, for running the app by hand: starts the manifest's launcher activity (or the
 * activity named by -Dapp.activity, as "am start" would), follows the activities it starts, then
 * prints the visible views of the screen it lands on and writes target/screen.png. The app's
 * storage is kept between runs in the -Dapp.data folder (see DeviceApplication).
 * The app talks to the backend named by -Dapp.backend, or else to a local one (stubs/backend) that
 * DeviceApplication starts. With -Dapp.signIn=EMAIL:PASSWORD the host taps "Sign in" on the tour and plays
 * the browser for the sign-in page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        Intent intent;
        String named = System.getProperty("app.activity", "");
        if (named.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), named));
        }
        System.out.println("Backend: " + System.getProperty(BackendUrl.PROPERTY));
        Activity activity = launch(intent);
        String signIn = System.getProperty("app.signIn", "");
        if (!signIn.isEmpty()) {
            activity = signIn(activity, signIn.substring(0, signIn.indexOf(':')), signIn.substring(signIn.indexOf(':') + 1));
        }
        settle();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        print(root, activity.getResources(), 1);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        DeviceApplication.saveData();
    }

    /** Starts the activity and, while it finishes at once, the one it started in its place. */
    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        while (true) {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (!activity.isFinishing() || next == null) {
                return activity;
            }
            intent = next;
        }
    }

    /**
     * Taps the sign-in button and plays the browser for the activity it opens: the page its
     * WebView was asked to load is fetched and its form posted, and the redirect goes to the
     * WebView's client. The result goes back to the screen that asked for it, and the host follows
     * where that screen goes.
     */
    @SuppressWarnings("unchecked")
    private static Activity signIn(Activity screen, String email, String password) throws Exception {
        View button = screen.findViewById(R.id.button_sign_in);
        if (button == null || button.getVisibility() != View.VISIBLE) {
            System.out.println("Sign-in: no sign-in button on " + screen.getClass().getSimpleName());
            return screen;
        }
        button.performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(request.intent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(type, request.intent).setup().get();
        WebView webView = find(login.getWindow().getDecorView(), WebView.class);
        String redirect = SignInPage.submit(shadowOf(webView).getLastLoadedUrl(), email, password);
        System.out.println("Sign-in: " + redirect.replaceAll("userkey=[^&]*", "userkey=..."));
        webView.getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        return screen.isFinishing() && next != null ? launch(next) : screen;
    }

    /**
     * Lets the app's requests come back: runs the main looper, with the device's clock going on
     * as the time passes, until it has been quiet for a second and no other thread of the app
     * has work waiting (at most 10 s).
     */
    private static void settle() throws InterruptedException {
        int quiet = 0;
        for (int i = 0; i < 100 && quiet < 10; i++) {
            quiet = shadowOf(Looper.getMainLooper()).isIdle() && !workWaiting() ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Whether a looper other than the main one has a task scheduled, e.g. a service's delayed run. */
    private static boolean workWaiting() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && !shadowOf(looper).getNextScheduledTaskTime().isZero()) {
                return true;
            }
        }
        return false;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(View view, Resources resources, int depth) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(resources.getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException ignored) {
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), resources, depth + 1);
            }
        }
    }
}
