package com.selrozo.movescount.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.Toast;

import com.selrozo.movescount.android.R;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device under the app, as its user holds it. It keeps the system's back stack of activities:
 * an activity that the app starts is created over the one below, a finished one is destroyed and
 * its result goes back to the screen that asked for it; a chooser that the app opens shows its
 * targets until the user picks one. It plays the user's steps on the screen on top (or the dialog
 * or chooser over it), and sets the device's switches from properties:
 * -Dapp.bluetooth=on|off, -Dapp.permissions=all|NAME,..., -Dapp.location=off|LAT,LON[,ALT];...
 * (the first is the last known location, and a fix as soon as an app asks for location updates,
 * then one a second of device time),
 * -Dapp.notificationAccess=on (the system then runs the app's notification listeners and hands
 * them what other apps post) and -Dapp.heartRate=BPM,... (what the belt measures, one a second).
 * The stand-in watch and a heart-rate belt are in the phone's Bluetooth range (WatchRadio, BeltRadio).
 */
public final class Device {

    /** An activity in the back stack, with the intent it was started by and the screen that waits for its result. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Screen caller;
        boolean covered;

        Screen(ActivityController<? extends Activity> controller, Intent intent, Screen caller) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<Screen> stack = new ArrayDeque<>();
    private final List<Location> track = new ArrayList<>();
    private int fixes;
    private long nextFix;
    private Toast lastToast;
    /** Whether back on the first screen sent the app away. */
    private boolean background;
    /** The activity opened last. */
    private Activity opened;
    /** The system's chooser that the app opened, until the user picks from it or goes back. */
    private Intent chooser;
    /** The app's notification listeners that the user let in, which the system runs. */
    private final List<ComponentName> listeners = new ArrayList<>();
    private int notifications;
    /** The surface views that have their surface. */
    private final Set<SurfaceView> surfaces = Collections.newSetFromMap(new WeakHashMap<SurfaceView, Boolean>());

    public Device() {
        WatchRadio.restoreBonds();
        BeltRadio.wear(System.getProperty("app.heartRate", ""));
        // The phone's back and front cameras, and its media store, which takes the pictures apps ask it to scan.
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = facing;
            camera.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
            ShadowCamera.addCameraInfo(facing, camera);
        }
        ShadowDeviceMediaScanner.Store.of(app);
        String bluetooth = System.getProperty("app.bluetooth", "");
        if (!bluetooth.isEmpty()) {
            WatchRadio.switchTo(bluetooth.equals("on"));
        }
        String permissions = System.getProperty("app.permissions", "");
        if (permissions.equals("all")) {
            try {
                String[] requested = app.getPackageManager()
                        .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                shadowOf(app).grantPermissions(requested);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        } else if (!permissions.isEmpty()) {
            for (String name : permissions.split(",")) {
                shadowOf(app).grantPermissions(name.contains(".") ? name.trim() : "android.permission." + name.trim());
            }
        }
        String location = System.getProperty("app.location", "");
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        if (location.equals("off")) {
            shadowOf(locationManager).setLocationEnabled(false);
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        } else if (!location.isEmpty()) {
            shadowOf(locationManager).setLocationEnabled(true);
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            for (String point : location.split(";")) {
                String[] parts = point.trim().split(",");
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(parts[0]));
                fix.setLongitude(Double.parseDouble(parts[1]));
                if (parts.length > 2) {
                    fix.setAltitude(Double.parseDouble(parts[2]));
                }
                fix.setAccuracy(5);
                track.add(fix);
            }
            // The phone knows where it last was before any app asks for fixes.
            shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, track.get(0));
            shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, track.get(0));
        }
        if (System.getProperty("app.notificationAccess", "").equals("on")) {
            List<String> listeners = new ArrayList<>();
            for (ResolveInfo info : app.getPackageManager().queryIntentServices(
                    new Intent("android.service.notification.NotificationListenerService"), 0)) {
                ComponentName name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
                listeners.add(name.flattenToString());
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                        .setNotificationListenerAccessGranted(name, true);
                this.listeners.add(name);
            }
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", String.join(":", listeners));
            // The system binds the listeners it lets in, and keeps them bound.
            for (ComponentName name : this.listeners) {
                app.bindService(new Intent(NotificationListenerService.SERVICE_INTERFACE).setComponent(name),
                        new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName component, IBinder binder) {
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName component) {
                            }
                        }, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * The intent that the launcher sends for the app, or one that starts the named activity with the
     * extras of -Dapp.extras, as "am start" would: NAME=VALUE;... where true and false are booleans,
     * whole numbers ints, parcel:CLASS:TEXT the Parcelable that CLASS reads from a parcel holding TEXT,
     * and anything else a string.
     */
    public Intent launchIntent(String activity) {
        if (activity.isEmpty()) {
            return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        Intent intent = new Intent().setComponent(new ComponentName(app, activity));
        for (String extra : System.getProperty("app.extras", "").split(";")) {
            int equals = extra.indexOf('=');
            if (equals < 0) {
                continue;
            }
            String name = extra.substring(0, equals).trim();
            String value = extra.substring(equals + 1).trim();
            if (value.equals("true") || value.equals("false")) {
                intent.putExtra(name, Boolean.parseBoolean(value));
            } else if (value.matches("-?\\d{1,9}")) {
                intent.putExtra(name, Integer.parseInt(value));
            } else if (value.startsWith("parcel:")) {
                int colon = value.indexOf(':', "parcel:".length());
                Parcel parcel = Parcel.obtain();
                parcel.writeString(value.substring(colon + 1));
                parcel.setDataPosition(0);
                try {
                    Parcelable.Creator<?> creator = (Parcelable.Creator<?>) Class.forName(value.substring("parcel:".length(), colon))
                            .getField("CREATOR").get(null);
                    intent.putExtra(name, (Parcelable) creator.createFromParcel(parcel));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("No Parcelable for " + extra, e);
                } finally {
                    parcel.recycle();
                }
            } else {
                intent.putExtra(name, value);
            }
        }
        return intent;
    }

    /** Starts the activity and follows where it goes. */
    public Activity start(Intent intent) {
        feedLocation();
        open(intent, -1);
        follow();
        return top();
    }

    /** The screen in front is made again, as when the phone is turned. */
    public void rotate() {
        stack.peek().controller.recreate();
        settle();
    }

    /** The user locks the phone and unlocks it again: the screen in front stops and resumes. */
    public void lockAndUnlock() {
        stack.peek().controller.pause().stop();
        settle();
        stack.peek().controller.restart().resume().topActivityResumed(true);
        settle();
    }

    /** Whether the app has a screen in front. */
    public boolean showing() {
        return !stack.isEmpty() && !background;
    }

    /** The activity the user sees. */
    public Activity top() {
        if (stack.isEmpty()) {
            throw new AssertionError("The app has no screen open");
        }
        return stack.peek().activity();
    }

    /**
     * Taps "Sign in" on the screen and plays the browser for the sign-in page that opens: the page
     * its WebView was asked to load is fetched and its form posted, and the redirect goes to the
     * WebView's client; the host then follows the result and where the app goes.
     */
    public void signIn(String email, String password) throws IOException {
        View button = top().findViewById(R.id.button_sign_in);
        if (button == null || !button.isShown()) {
            System.out.println("Sign-in: no sign-in button on " + top().getClass().getSimpleName());
            return;
        }
        button.performClick();
        follow();
        WebView webView = first(top().getWindow().getDecorView(), WebView.class);
        String redirect = SignInPage.submit(shadowOf(webView).getLastLoadedUrl(), email, password);
        System.out.println("Sign-in: " + redirect.replaceAll("userkey=[^&]*", "userkey=..."));
        webView.getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        follow();
    }

    /**
     * Plays the steps, separated by ';': tap:NAME (a view by its id name or its text; NAME#N is row N
     * of a list or pager, or else the Nth view so named; a dialog's buttons by their text; a
     * chooser's target by its label),
     * type:NAME=TEXT (no NAME: the first field on top), enter:NAME (the keyboard's action key in that
     * field), pick:NAME=VALUE (a picker, or the first one shown in that view, turned to VALUE),
     * menu:NAME (an item of the screen's menu by id name or title), drag:NAME#N=M (the Nth view so named
     * dragged to where the Mth is), back, wait:SECONDS,
     * notify:PACKAGE=TITLE: TEXT (that app, installed if it was not, posts a notification),
     * start:CLASS (that activity of the app starts over the screen shown).
     * After each step the device follows the activities it opens and lets the app's work settle.
     */
    public void play(String steps, boolean printEach) {
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("Step: " + step);
            int colon = step.indexOf(':');
            String verb = colon < 0 ? step : step.substring(0, colon);
            String argument = colon < 0 ? "" : step.substring(colon + 1).trim();
            switch (verb) {
                case "tap":
                    tap(step, argument);
                    break;
                case "type":
                    type(step, argument);
                    break;
                case "enter":
                    EditText field = field(step, argument);
                    int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                    field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
                    break;
                case "pick":
                    pick(step, argument);
                    break;
                case "menu":
                    menu(step, argument);
                    break;
                case "drag":
                    drag(step, argument);
                    break;
                case "back":
                    back();
                    break;
                case "wait":
                    pass(Duration.ofMillis((long) (Double.parseDouble(argument) * 1000)));
                    break;
                case "notify":
                    post(step, argument);
                    break;
                case "start":
                    start(launchIntent(argument));
                    break;
                default:
                    throw fail(step, "unknown step (tap, type, enter, pick, menu, drag, back, wait, notify, start)");
            }
            settle();
            if (!showing()) {
                System.out.println("The app is closed");
                return;
            }
            if (printEach) {
                print();
            }
        }
    }

    private void tap(String step, String target) {
        if (chooser != null) {
            choose(step, target);
            return;
        }
        int hash = target.lastIndexOf('#');
        int index = -1;
        if (hash > 0 && target.substring(hash + 1).matches("\\d+")) {
            index = Integer.parseInt(target.substring(hash + 1));
            target = target.substring(0, hash);
        }
        // NAME@X,Y: the screen at X,Y dp from that view's top left corner, as a finger taps it.
        int at = target.lastIndexOf('@');
        if (at > 0 && target.substring(at + 1).matches("[\\d.]+,[\\d.]+")) {
            String[] xy = target.substring(at + 1).split(",");
            touch(find(step, target.substring(0, at), false).get(0), Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            return;
        }
        List<View> views = find(step, target, false);
        View view = views.get(0);
        if (index >= 0 && (view instanceof AdapterView || view instanceof RecyclerView || view instanceof ViewPager
                || view instanceof VerticalViewPager)) {
            row(step, view, index);
        } else if (index >= views.size()) {
            throw fail(step, "only " + views.size() + " views named '" + target + "'");
        } else {
            click(views.get(Math.max(index, 0)));
        }
    }

    /** Taps row N of a list, picks entry N of a spinner, or turns a pager to page N. */
    private void row(String step, View view, int index) {
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
            if (index >= count) {
                throw fail(step, "the list has " + count + " rows");
            }
            if (list instanceof AbsSpinner) {
                list.setSelection(index);
                return;
            }
            View row = list.getChildAt(index - list.getFirstVisiblePosition());
            if (row == null) {
                row = list.getAdapter().getView(index, null, list);
            }
            list.performItemClick(row, index, list.getItemIdAtPosition(index));
        } else if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            if (index >= count) {
                throw fail(step, "the list has " + count + " rows");
            }
            list.scrollToPosition(index);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            click(list.findViewHolderForAdapterPosition(index).itemView);
        } else {
            // A pager that turns sideways, or one that turns up and down.
            boolean sideways = view instanceof ViewPager;
            PagerAdapter adapter = sideways ? ((ViewPager) view).getAdapter() : ((VerticalViewPager) view).getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (index >= count) {
                throw fail(step, "the pager has " + count + " pages");
            }
            if (sideways) {
                ((ViewPager) view).setCurrentItem(index);
            } else {
                ((VerticalViewPager) view).setCurrentItem(index);
            }
        }
    }

    /** A finger's tap on the screen at x,y dp from the view's top left corner: touch down and up there, on what is on top. */
    private void touch(View view, float x, float y) {
        float density = view.getResources().getDisplayMetrics().density;
        int[] corner = new int[2];
        view.getLocationInWindow(corner);
        float windowX = corner[0] + x * density;
        float windowY = corner[1] + y * density;
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, windowX, windowY, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** A tap lands on the view, or the nearest one around it that takes taps; in a list, on the view's row. */
    private static void click(View view) {
        for (View v = view; v != null; ) {
            ViewParent parent = v.getParent();
            if (v.isClickable() && v.isEnabled()) {
                v.performClick();
                return;
            }
            if (parent instanceof AdapterView && !(parent instanceof AbsSpinner)) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = parent instanceof View ? (View) parent : null;
        }
        view.performClick();
    }

    /**
     * drag:NAME#N=M: a finger presses the Nth view so named (e.g. a list row's handle), moves it in
     * small steps to just past where the Mth one is, a frame at a time, and lets go.
     */
    private void drag(String step, String argument) {
        Matcher parts = Pattern.compile("(.+)#(\\d+)=(\\d+)").matcher(argument);
        if (!parts.matches()) {
            throw fail(step, "drag:NAME#N=M");
        }
        List<View> views = find(step, parts.group(1), false);
        int from = Integer.parseInt(parts.group(2));
        int to = Integer.parseInt(parts.group(3));
        if (Math.max(from, to) >= views.size()) {
            throw fail(step, "only " + views.size() + " views named '" + parts.group(1) + "'");
        }
        int[] start = centre(views.get(from));
        int[] end = centre(views.get(to));
        // A finger stops a little past the place, as lists take a drop only over the edge.
        end[0] += Integer.signum(end[0] - start[0]) * views.get(from).getWidth() / 4;
        end[1] += Integer.signum(end[1] - start[1]) * views.get(from).getHeight() / 4;
        View window = views.get(from).getRootView();
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int moved = Math.min(i, 10);
            MotionEvent touch = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    start[0] + (end[0] - start[0]) * moved / 10f, start[1] + (end[1] - start[1]) * moved / 10f, 0);
            window.dispatchTouchEvent(touch);
            touch.recycle();
            frame();
        }
        // The list's drop animation runs a frame at a time, so it ends before the device settles.
        for (int i = 0; i < 50; i++) {
            frame();
        }
    }

    /**
     * A frame of 20 ms: the tasks due run, as many as a frame takes, so one that posts itself again
     * (a list scrolling under the finger, an animation) runs once more in the next frame.
     */
    private static void frame() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        for (int task = 0; task < 50 && !main.isIdle(); task++) {
            main.runOneTask();
        }
    }

    private static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    private void type(String step, String argument) {
        int equals = argument.indexOf('=');
        if (equals < 0) {
            throw fail(step, "type:NAME=TEXT");
        }
        String name = argument.substring(0, equals).trim();
        // With no name, the first text field on top: e.g. the one a dialog asks for.
        EditText field = name.isEmpty() ? firstField(step) : field(step, name);
        field.requestFocus();
        field.setText(argument.substring(equals + 1));
        field.setSelection(field.getText().length());
    }

    /**
     * Turns a picker as the user's finger does: a date picker to YYYY-MM-DD, a number picker to the
     * entry it shows as VALUE (or to that number), telling its listener. Either stops at the ends
     * of its range.
     */
    private void pick(String step, String argument) {
        int equals = argument.indexOf('=');
        if (equals < 0) {
            throw fail(step, "pick:NAME=VALUE");
        }
        String value = argument.substring(equals + 1).trim();
        for (View view : find(step, argument.substring(0, equals).trim(), false)) {
            for (DatePicker date : all(view, DatePicker.class)) {
                String[] parts = value.split("-");
                Calendar day = Calendar.getInstance();
                day.clear();
                day.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
                day.setTimeInMillis(Math.max(date.getMinDate(), Math.min(date.getMaxDate(), day.getTimeInMillis())));
                date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
                return;
            }
            for (NumberPicker number : all(view, NumberPicker.class)) {
                if (!number.isShown()) {
                    continue;
                }
                String[] shown = number.getDisplayedValues();
                int index = shown == null ? -1 : Arrays.asList(shown).indexOf(value);
                int old = number.getValue();
                number.setValue(index >= 0 ? number.getMinValue() + index : Integer.parseInt(value));
                NumberPicker.OnValueChangeListener listener = shadowOf(number).getOnValueChangeListener();
                if (listener != null && number.getValue() != old) {
                    listener.onValueChange(number, old, number.getValue());
                }
                return;
            }
        }
        throw fail(step, "no picker in '" + argument.substring(0, equals).trim() + "'");
    }

    /**
     * Another app on the phone posts a notification, TITLE: TEXT, which the system hands to the
     * notification listeners that the user let in (-Dapp.notificationAccess=on). An app not
     * installed yet is installed first, labelled with its package name, with the system's icon.
     */
    private void post(String step, String argument) {
        int equals = argument.indexOf('=');
        if (equals <= 0) {
            throw fail(step, "notify:PACKAGE=TITLE: TEXT");
        }
        String packageName = argument.substring(0, equals).trim();
        String content = argument.substring(equals + 1);
        int colon = content.indexOf(':');
        try {
            app.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            info.applicationInfo.nonLocalizedLabel = packageName;
            shadowOf(app.getPackageManager()).installPackage(info);
            shadowOf(app.getPackageManager()).setApplicationIcon(packageName, app.getDrawable(android.R.drawable.sym_def_app_icon));
        }
        Notification notification = new Notification.Builder(app, "default")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(colon < 0 ? content.trim() : content.substring(0, colon).trim())
                .setContentText(colon < 0 ? "" : content.substring(colon + 1).trim())
                .build();
        StatusBarNotification posted = new StatusBarNotification(packageName, packageName, ++notifications, null, 0, 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis());
        for (ComponentName name : listeners) {
            Service listener = ShadowDeviceContext.running(name);
            if (listener instanceof NotificationListenerService) {
                ((NotificationListenerService) listener).onNotificationPosted(posted);
            }
        }
    }

    /** The first text field so named. */
    private EditText field(String step, String name) {
        for (View view : find(step, name, true)) {
            if (view instanceof EditText) {
                return (EditText) view;
            }
        }
        throw fail(step, "'" + name + "' is no text field");
    }

    private EditText firstField(String step) {
        for (EditText view : all(roots().get(0), EditText.class)) {
            if (view.isShown()) {
                return view;
            }
        }
        throw fail(step, "no text field on " + (dialog() != null ? "the dialog over " : "") + top().getClass().getSimpleName());
    }

    /** Picks an item of the menus that the screen's toolbars hold (action bar included), else of the activity's options menu. */
    private void menu(String step, String name) {
        // "home" is the up button's id; the support library's own "home" id is another.
        int id = name.equals("home") ? android.R.id.home : idOf(name);
        for (View root : roots()) {
            for (View bar : all(root, View.class)) {
                Menu menu = bar instanceof android.support.v7.widget.Toolbar ? ((android.support.v7.widget.Toolbar) bar).getMenu()
                        : bar instanceof android.widget.Toolbar ? ((android.widget.Toolbar) bar).getMenu() : null;
                MenuItem item = menu == null ? null : item(menu, id, name);
                if (item != null) {
                    if (!item.isVisible() || !item.isEnabled()) {
                        throw fail(step, "the menu item '" + name + "' is hidden or disabled");
                    }
                    menu.performIdentifierAction(item.getItemId(), 0);
                    return;
                }
            }
        }
        if (id == 0) {
            throw fail(step, "no menu item '" + name + "' on " + top().getClass().getSimpleName());
        }
        shadowOf(top()).clickMenuItem(id);
    }

    private static MenuItem item(Menu menu, int id, String name) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if ((id != 0 && item.getItemId() == id) || (item.getTitle() != null && item.getTitle().toString().equalsIgnoreCase(name))) {
                return item;
            }
            SubMenu sub = item.getSubMenu();
            MenuItem found = sub == null ? null : item(sub, id, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Back goes to the dialog on top, else to the activity; what the activity leaves to the system
     * finishes it, or on the first screen sends the app to the background.
     */
    private void back() {
        if (chooser != null) {
            chooser = null;
            return;
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
            return;
        }
        ShadowDeviceActivity.backToSystem = null;
        top().onBackPressed();
        if (ShadowDeviceActivity.backToSystem == top()) {
            if (stack.size() > 1) {
                top().finish();
            } else {
                System.out.println("Back on the app's first screen: the app goes to the background");
                background = true;
            }
        }
    }

    /**
     * The views shown on top that are so named: by id name first, then by text or content
     * description (with hints, for fields); views on the screen come before those scrolled or paged
     * out of it. None stops the run.
     */
    private List<View> find(String step, String name, boolean hints) {
        int id = idOf(name);
        View root = roots().get(0);
        List<View> byId = new ArrayList<>();
        List<View> byText = new ArrayList<>();
        for (View view : all(root, View.class)) {
            if (!view.isShown()) {
                continue;
            }
            if (id != 0 && view.getId() == id) {
                byId.add(view);
            } else if (named(view, name, hints)) {
                byText.add(view);
            }
        }
        List<View> found = byId.isEmpty() ? byText : byId;
        if (found.isEmpty()) {
            throw fail(step, "no view '" + name + "' on " + (dialog() != null ? "the dialog over " : "")
                    + top().getClass().getSimpleName());
        }
        List<View> seen = new ArrayList<>();
        List<View> hidden = new ArrayList<>();
        for (View view : found) {
            (view.getGlobalVisibleRect(new Rect()) ? seen : hidden).add(view);
        }
        seen.addAll(hidden);
        return seen;
    }

    private static boolean named(View view, String name, boolean hints) {
        CharSequence description = view.getContentDescription();
        if (description != null && description.toString().equalsIgnoreCase(name)) {
            return true;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            return text.getText().toString().trim().equalsIgnoreCase(name)
                    || (hints && text.getHint() != null && text.getHint().toString().equalsIgnoreCase(name));
        }
        return false;
    }

    private int idOf(String name) {
        if (!name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            return 0;
        }
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
    }

    /** The roots of what the user sees, topmost first: a dialog of the top activity, then the activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = dialog();
        if (dialog != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** The dialog shown last over the top activity, if it is still showing. */
    private Dialog dialog() {
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        Collections.reverse(dialogs);
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing() && activityOf(dialog.getContext()) == top()) {
                return dialog;
            }
        }
        return null;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Opens what the app started: its own activities on top of the stack; other apps' screens pause
     * the caller a while and only answer "cancelled", but for the system's Bluetooth prompt, which
     * turns it on.
     */
    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            chooser = intent;
            return;
        }
        Screen caller = stack.peek();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo.packageName.equals(app.getPackageName())) {
                component = new ComponentName(app.getPackageName(), info.activityInfo.name);
            }
        }
        Class<? extends Activity> type = null;
        if (component != null && component.getPackageName().equals(app.getPackageName())) {
            try {
                type = (Class<? extends Activity>) Class.forName(component.getClassName());
            } catch (ClassNotFoundException e) {
                throw new AssertionError("The app started " + component.getClassName() + ", which it does not hold");
            }
        }
        if (type == null) {
            System.out.println("Outside the app: " + intent);
            // The other app's screen comes over the caller and goes; the system's prompt to turn
            // Bluetooth on is allowed.
            if (caller != null) {
                caller.controller.pause();
            }
            boolean allowed = BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction());
            if (allowed) {
                WatchRadio.switchTo(true);
            }
            if (requestCode >= 0 && caller != null) {
                shadowOf(caller.activity()).receiveResult(intent, allowed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            }
            if (caller != null) {
                caller.controller.resume().topActivityResumed(true);
            }
            return;
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                close(stack.peek(), false);
            }
        } else if ((flags & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0) {
            Screen same = null;
            for (Screen screen : stack) {
                if (screen.activity().getClass() == type
                        && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || screen == stack.peek())) {
                    same = screen;
                    break;
                }
            }
            if (same != null) {
                while (stack.peek() != same) {
                    close(stack.peek(), false);
                }
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
                    same.controller.newIntent(intent);
                    return;
                }
                close(same, false);
            }
        }
        caller = stack.peek();
        if (caller != null) {
            caller.controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        if (caller != null) {
            caller.controller.stop();
            caller.covered = true;
        }
        stack.push(new Screen(controller, intent, requestCode >= 0 ? caller : null));
        opened = controller.get();
    }

    /** Picks the target so labelled from the chooser and opens it. */
    private void choose(String step, String label) {
        for (Map.Entry<String, Intent> target : chooserTargets().entrySet()) {
            if (target.getKey().equalsIgnoreCase(label)) {
                chooser = null;
                open(target.getValue(), -1);
                return;
            }
        }
        throw fail(step, "no '" + label + "' in the chooser");
    }

    /** The chooser's targets by label: the entries that the app puts first, then the activities that take its intent. */
    private Map<String, Intent> chooserTargets() {
        Map<String, Intent> targets = new LinkedHashMap<>();
        PackageManager packages = app.getPackageManager();
        Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        for (Parcelable entry : initial != null ? initial : new Parcelable[0]) {
            Intent target = (Intent) entry;
            ResolveInfo info = packages.resolveActivity(target, 0);
            CharSequence label = target instanceof LabeledIntent ? ((LabeledIntent) target).loadLabel(packages)
                    : info != null ? info.loadLabel(packages) : null;
            if (label != null) {
                targets.put(label.toString(), target);
            }
        }
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        for (ResolveInfo info : sent != null ? packages.queryIntentActivities(sent, 0) : new ArrayList<ResolveInfo>()) {
            targets.put(info.loadLabel(packages).toString(),
                    new Intent(sent).setClassName(info.activityInfo.packageName, info.activityInfo.name));
        }
        return targets;
    }

    /** Destroys a finished activity; the one below comes back and gets the result it asked for. */
    private void close(Screen screen, boolean deliver) {
        boolean onTop = stack.peek() == screen;
        stack.remove(screen);
        Activity activity = screen.activity();
        Screen below = onTop ? stack.peek() : null;
        if (!screen.covered) {
            screen.controller.pause();
        }
        if (below != null) {
            below.controller.restart();
        }
        if (deliver && screen.caller != null && stack.contains(screen.caller)) {
            ShadowActivity shadow = shadowOf(activity);
            shadowOf(screen.caller.activity()).receiveResult(screen.intent, shadow.getResultCode(), shadow.getResultIntent());
        }
        if (below != null) {
            below.covered = false;
            below.controller.resume().topActivityResumed(true);
        }
        if (!screen.covered) {
            screen.controller.stop();
        }
        screen.controller.destroy();
    }

    /** Follows what the app did: the activities it started are opened, the finished ones closed. */
    public void follow() {
        idle();
        for (int round = 0; round < 100 && opened != null; round++) {
            // The system's record of started activities, which any activity's shadow reads.
            ShadowActivity system = shadowOf(opened);
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult next; (next = system.getNextStartedActivityForResult()) != null; ) {
                system.getNextStartedActivity();
                started.add(0, next);
            }
            for (ShadowActivity.IntentForResult next : started) {
                open(next.intent, next.requestCode);
                idle();
            }
            Screen finished = null;
            for (Screen screen : stack) {
                if (screen.activity().isFinishing()) {
                    finished = screen;
                    break;
                }
            }
            if (finished != null) {
                close(finished, true);
                idle();
            } else if (started.isEmpty()) {
                return;
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the app's work come back: runs the main looper, with the device's clock going on as the
     * time passes, until it has been quiet for a second and no other thread of the app has work
     * waiting (at most 10 s).
     */
    public void settle() {
        int quiet = 0;
        for (int i = 0; i < 100 && quiet < 10; i++) {
            follow();
            quiet = shadowOf(Looper.getMainLooper()).isIdle() && !workWaiting() ? quiet + 1 : 0;
            tick();
        }
        follow();
        if (!stack.isEmpty()) {
            clearEndedAnimations(top().getWindow().getDecorView());
        }
    }

    /**
     * Robolectric runs a view's animation to its end but keeps drawing a view that left its parent
     * with one, such as a fragment that faded out; once the app has settled those animations are
     * over, so their views go, as on the device.
     */
    private static void clearEndedAnimations(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.clearDisappearingChildren();
            for (int i = 0; i < group.getChildCount(); i++) {
                clearEndedAnimations(group.getChildAt(i));
            }
        }
    }

    /** Lets the time pass on the device, as a user waits. */
    public void pass(Duration time) {
        for (long waited = 0; waited < time.toMillis(); waited += 100) {
            follow();
            tick();
        }
    }

    private void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        giveSurfaces();
        feedLocation();
        WatchRadio.advertise();
        BeltRadio.tick();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Each plain SurfaceView on the screen (a camera's preview) gets its surface once it is
     * attached, and loses it when it is detached, as the system tells their holders' callbacks;
     * Robolectric gives none. GL and video views have their own shadows.
     */
    private void giveSurfaces() {
        if (stack.isEmpty()) {
            return;
        }
        for (final SurfaceView view : all(top().getWindow().getDecorView(), SurfaceView.class)) {
            if (view instanceof GLSurfaceView || view instanceof VideoView || !view.isAttachedToWindow() || !surfaces.add(view)) {
                continue;
            }
            final ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
            holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    surfaces.remove(view);
                    for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                        callback.surfaceDestroyed(holder);
                    }
                }
            });
        }
    }

    /**
     * The track's next fix, once a second of device time has passed since the last one. The GPS
     * starts when an app first asks for location updates.
     */
    private void feedLocation() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        if (fixes == 0 && shadowOf(locations).getLocationUpdateListeners().isEmpty()) {
            return;
        }
        if (fixes < track.size() && SystemClock.uptimeMillis() >= nextFix) {
            Location fix = new Location(track.get(fixes++));
            fix.setTime(ShadowSystem.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(fix);
            nextFix = SystemClock.uptimeMillis() + 1000;
        }
    }

    /**
     * Whether a looper other than the main one has a task scheduled, e.g. a service's delayed run.
     * Its queue is read from here, so a looper thread that waits for the main thread holds nothing up.
     */
    private static boolean workWaiting() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The image loader's threads wake themselves every second to let go of their last message: no work.
            if (looper != Looper.getMainLooper() && !looper.getThread().getName().startsWith("Picasso-")
                    && queued(looper.getQueue())) {
                return true;
            }
        }
        return false;
    }

    private static boolean queued(MessageQueue queue) {
        synchronized (queue) {
            return ReflectionHelpers.getField(queue, "mMessages") != null;
        }
    }

    private AssertionError fail(String step, String why) {
        if (!stack.isEmpty()) {
            print();
        }
        return new AssertionError("Step '" + step + "' failed: " + why);
    }

    /**
     * Prints each visible view of the top screen (class, id name, text, or else its content
     * description in brackets), the dialog over it, and a toast shown since the last print.
     */
    public void print() {
        Activity activity = top();
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), activity.getResources(), 1);
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), activity.getResources(), 1);
        }
        if (chooser != null) {
            System.out.println("Chooser: " + chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
            for (String label : chooserTargets().keySet()) {
                System.out.println("  " + label);
            }
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            System.out.println("Toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
            lastToast = toast;
        }
    }

    /** Writes a picture of the top screen, with the dialog over it, as PNG. */
    public void picture(File png) throws IOException {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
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
        } else if (view.getContentDescription() != null && view.getContentDescription().length() > 0) {
            line.append(" (").append(view.getContentDescription().toString().replace('\n', ' ')).append(')');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), resources, depth + 1);
            }
        }
    }

    private static <T extends View> T first(View view, Class<T> type) {
        List<T> found = all(view, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The views of the tree of that type, depth first. */
    private static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
