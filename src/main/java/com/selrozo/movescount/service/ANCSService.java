/*
 * Listens for notifications being posted and removed on the phone and forwards a filtered,
 * categorized subset to a Bluetooth LE device through the injected notification hub. On creation
 * it injects its dependencies, selects the device address held in the address store and starts a
 * connection, reporting either outcome as a connect-result event; on destruction it deselects the
 * device. Each listener callback is reposted to a main-looper handler, so hub access, call-state
 * checks and settings lookups all happen on the main thread in arrival order. Lifecycle and memory
 * callbacks emit analytics events, and the service's lifetime is measured from onCreate to
 * onDestroy.
 */
package com.selrozo.movescount.service;

import android.app.Notification;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.util.Pair;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.diagnostics.events.BleConnectResult;
import com.selrozo.movescount.dagger.InjectionHolder;
import com.selrozo.movescount.suuntoconnectivity.ancs.AncsClient;
import com.selrozo.movescount.suuntoconnectivity.ancs.AncsNotificationService;
import com.selrozo.movescount.suuntoconnectivity.ancs.NotificationCategorizer;
import com.selrozo.movescount.suuntoconnectivity.codec.AncsAddressStore;
import com.selrozo.movescount.suuntoconnectivity.codec.BleScanner;

import java.util.HashMap;

import javax.inject.Inject;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class ANCSService extends NotificationListenerService {
    private final String tag;
    /**
     * Created in onCreate; both notification callbacks post to it, so they depend on onCreate
     * having run first.
     */
    private Handler mainHandler;
    /**
     * Recorded in onCreate and read in onDestroy to report how long the service lived.
     */
    private long startTimeMillis;

    public ANCSService() {
        tag = getClass().getSimpleName();
    }

    @Inject
    AncsNotificationService hub;
    @Inject
    AncsClient ancsClient;
    @Inject
    AncsAddressStore connectionSource;

    @Inject
    BleScanner connectionConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        startTimeMillis = System.currentTimeMillis();

        // Injection has to come before any injected field is used; the address store and client
        // are read just below.
        InjectionHolder.INSTANCE.appComponent.injectAncsService(this);

        // The analytics session opened here is closed in onDestroy.
        Analytics.startSession(this);
        Analytics.newEvent("ANCSService onCreate").addDeviceInfo().send();

        mainHandler = new Handler(Looper.getMainLooper());

        // The stored address selects which device the client talks to, and it must be selected
        // before connect is called.
        String ancsAddress = connectionSource.getAncsAddress();
        ancsClient.selectDevice(ancsAddress);

        // Connects with the client's default strategy; success and failure are both sent as an
        // ancsConnect result tagged with this class's simple name, and the failure also carries
        // the throwable.
        ancsClient.connect(ancsClient.defaultStrategy).
                done(new DoneCallback() {
                         @Override
                         public void onDone(Object result) {
                             BleConnectResult bleConnectResult =
                                     new BleConnectResult(true, null, BleConnectResult.ConnectReason.ancsConnect,
                                             ANCSService.this.getClass().getSimpleName());

                             bleConnectResult.send();
                         }
                     }
                ).fail(new FailCallback<Throwable>() {
                    @Override
                    public void onFail(Throwable e) {
                        BleConnectResult bleConnectResult =
                                new BleConnectResult(false, e, BleConnectResult.ConnectReason.ancsConnect,
                                        ANCSService.this.getClass().getSimpleName());

                        bleConnectResult.send();
                    }
                }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null clears the device chosen in onCreate.
        ancsClient.selectDevice((String) null);

        // Integer division truncates, e.g. 125900 ms alive is reported as 125 seconds.
        final long lifeTimeSeconds = (System.currentTimeMillis() - startTimeMillis) / 1000;

        Analytics.newEvent("ANCSService onDestroy").addDeviceInfo()
                .putLongParam("LifeTimeInSeconds", lifeTimeSeconds).send();

        Analytics.endSession(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Analytics.newEvent("ANCSService onTrimMemory").addDeviceInfo().putIntParam("Level", level).send();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Analytics.newEvent("ANCSService onLowMemory").addDeviceInfo().send();
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification statusBarNotification) {
        // All handling runs on the main looper, whichever thread delivered the callback, so posts
        // and removals reach the hub one at a time and in order.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AncsNotificationService notificationHub = hub;
                int id = statusBarNotification.getId();
                String packageName = statusBarNotification.getPackageName();
                Notification notification = statusBarNotification.getNotification();
                // The category comes from the notification id and package; later code reads 1 as
                // an incoming call, 2 as a missed call, 6 as SMS and -1 as unknown.
                byte categoryId = NotificationCategorizer.categoryOf(id, packageName);
                // Off the hook, the incoming-call notification is removed from the watch rather
                // than posted.
                if (categoryId == 1 && notificationHub.telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                    // The incoming call is off the hook, so its notification goes away
                    notificationHub.removeNotification(id, packageName);
                } else {
                    // Unknown categories, mail group summaries and calls that are not ringing are skipped
                    boolean skip = categoryId == -1
                            || "com.google.android.gm".equals(packageName) && (notification.flags & Notification.FLAG_GROUP_SUMMARY) == Notification.FLAG_GROUP_SUMMARY
                            || "com.microsoft.office.outlook".equals(packageName) && (notification.flags & Notification.FLAG_GROUP_SUMMARY) == Notification.FLAG_GROUP_SUMMARY
                            || categoryId == 1 && notificationHub.telephonyManager.getCallState() != TelephonyManager.CALL_STATE_RINGING;
                    // For each notification that gets past the filter, the id, package, category
                    // and current hub connection state are logged before the settings check.
                    if (!skip) {
                        HashMap<String, String> properties = new HashMap<>();
                        properties.put("ID", String.valueOf(id));
                        properties.put("Package", packageName);
                        properties.put("CategoryID", String.valueOf(categoryId));
                        properties.put("Status", notificationHub.server.connected ? "true" : "false");
                        Analytics.logEventWithParams("Notification Info", properties);
                        // The package is recorded in settings before its enable switch is checked,
                        // so even packages the user has turned off are recorded.
                        notificationHub.settings.addPackage(packageName);
                        boolean enabled;
                        // Incoming calls, missed calls and SMS each have their own switch; every
                        // other category is allowed or denied per package.
                        switch (categoryId) {
                            case 1:
                                enabled = notificationHub.settings.incomingCallNotificationsEnabled();
                                break;
                            case 2:
                                enabled = notificationHub.settings.missedCallNotificationsEnabled();
                                break;
                            case 6:
                                enabled = notificationHub.settings.smsNotificationsEnabled();
                                break;
                            default:
                                enabled = notificationHub.settings.notificationAllowed(packageName);
                                break;
                        }
                        if (enabled) {
                            Bundle extras = notificationHub.extrasExtractor.extractExtras(notification);
                            CharSequence title = extras.getCharSequence("android.title");
                            CharSequence text = extras.getCharSequence("android.text");
                            // Fall back to a "title: text" ticker
                            if ((title == null || text == null) && notification.tickerText != null) {
                                // If the ticker is used, it overwrites both title and text, even
                                // when one of them was already present.
                                String ticker = notification.tickerText.toString();
                                int separator = ticker.indexOf(':');
                                // The ticker is split only when its first colon is past index 0,
                                // e.g. "Ann: hi there" gives title "Ann" and text "hi there",
                                // while "hello" or ":x" keeps the whole ticker as the title with
                                // empty text.
                                if (separator > 0) {
                                    title = ticker.substring(0, separator).trim();
                                    // If the colon is the last character, the text ends up empty.
                                    text = ticker.substring(Math.min(separator + 1, ticker.length())).trim();
                                } else {
                                    text = "";
                                    title = ticker;
                                }
                            }
                            // Calls with no title still go out with empty lines, and missed calls
                            // are titled "Unknown"; any other category with no title leaves
                            // content null and is not sent.
                            if (title == null) {
                                if (categoryId == 1) {
                                    title = "";
                                    text = "";
                                } else if (categoryId == 2) {
                                    title = "Unknown";
                                    text = "";
                                }
                            }
                            Pair<String, String> content = null;
                            if (title != null) {
                                if (text == null) {
                                    text = "";
                                }
                                CharSequence firstLine;
                                // For a missed call with text, the two lines swap, e.g. title
                                // "Ann" and text "2 missed calls" give first line "2 missed calls"
                                // and second line "Ann".
                                if (categoryId == 2 && !TextUtils.isEmpty(text)) {
                                    firstLine = text;
                                    text = title;
                                } else {
                                    firstLine = title;
                                }
                                // An incoming call with empty text sends a single space as its
                                // second line instead of an empty string.
                                CharSequence secondLine = categoryId == 1 && TextUtils.isEmpty(text) ? " " : text;
                                content = new Pair<>(firstLine.toString(), secondLine.toString());
                            }
                            if (content != null) {
                                String first = content.first;
                                String second = content.second;
                                // An incoming call with an empty first line shows the hub's
                                // callerName when that name is set.
                                String shownTitle = categoryId == 1 && TextUtils.isEmpty(first)
                                        && !TextUtils.isEmpty(notificationHub.callerName)
                                        ? notificationHub.callerName : first;
                                // Both lines go through the hub's text filter before they are
                                // sent.
                                String filteredTitle = notificationHub.textFilter.filter(shownTitle);
                                String filteredText = notificationHub.textFilter.filter(second);
                                String finalTitle = filteredTitle.length() > Integer.MAX_VALUE
                                        ? filteredTitle.substring(0, 2147483644) + "..." : filteredTitle;
                                String finalText = filteredText.length() > Integer.MAX_VALUE
                                        ? filteredText.substring(0, 2147483644) + "..." : filteredText;
                                // The same id and package are used as keys when the notification
                                // is removed later.
                                notificationHub.server.addNotification(id, packageName, finalTitle, finalText, categoryId);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onNotificationRemoved(final StatusBarNotification statusBarNotification) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Removal is keyed by the same id and package used when posting, and it goes
                // through the same handler, so it runs after any post for that notification that
                // is still queued.
                hub.removeNotification(statusBarNotification.getId(), statusBarNotification.getPackageName());
            }
        });
    }
}
