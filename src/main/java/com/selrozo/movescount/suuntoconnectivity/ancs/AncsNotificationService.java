package com.selrozo.movescount.suuntoconnectivity.ancs;

import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.selrozo.movescount.suuntoconnectivity.ancs.phonecall.PhoneCallRecord;
import com.selrozo.movescount.util.NotificationSettingsStorage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AncsNotificationService {

    private static final String TAG = AncsNotificationService.class.getSimpleName();

    public final AncsClient server;
    public final NotificationSettingsStorage settings;
    public final TelephonyManager telephonyManager;
    private final Context context;
    public String callerName;
    public TextFilter textFilter = new RegexTextFilter();

    public ExtrasExtractor extrasExtractor = new DefaultExtrasExtractor();

    public interface ExtrasExtractor {

        Bundle extractExtras(Notification n);
    }

    private final class DefaultExtrasExtractor implements ExtrasExtractor {

        @Override
        public Bundle extractExtras(Notification n) {
            return NotificationCompat.getExtras(n);
        }
    }

    public interface TextFilter {

        String filter(String s);
    }

    private final class RegexTextFilter implements TextFilter {

        @Override
        public String filter(String s) {
            // stripped version to check if the character is in these ranges
            // : latin, cyrillic, hebrew, thai, zenkaku, cjk, hangul
            final String out = s.replaceAll("[^[[\\u0000-\\u017F][\\u0400-\\u04ff][\\u0591-\\u05ff][\\u0e00-\\u0e7f][\\u3040-\\u33ff][\\u4e00-\\u9fcc][\\uac00-\\ud7af]]]", " ")
                    .replaceAll("\\s+", " ");

            if (!s.equals(out)) {
                new StringBuilder("Text filtered: original = ").append(s).append(", filtered = ").append(out);
            }

            return out;
        }
    }

    public AncsNotificationService(Context ctx, TelephonyManager tm, NotificationSettingsStorage settings, AncsClient server) {
        this.context = ctx;
        this.telephonyManager = tm;
        this.settings = settings;
        this.server = server;

        telephonyManager.listen(new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);

                callerName = lookupContactName(incomingNumber);

                new StringBuilder("Caller: number = ").append(incomingNumber).append(", name = ").append(callerName);
            }

        }, PhoneStateListener.LISTEN_CALL_STATE);

        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onPhoneCallEvent(PhoneCallRecord record) {
        callerName = lookupContactName(record.value);
    }

    public final void removeNotification(int id, String packageName) {
        server.removeNotification(id, packageName);
    }

    private String lookupContactName(String phoneNumber) {

        String name = "";

        if (!TextUtils.isEmpty(phoneNumber)) {
            // the number itself is kept when no contact matches
            name = phoneNumber;
            final Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            final ContentResolver resolver = context.getContentResolver();
            final Cursor c = resolver.query(lookupUri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    name = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
                c.close();
            }

        }

        return name;
    }
}
