/*
 * Base class for the app's screens: it shows the action bar, registers a crash reporter and, while
 * the screen is in the foreground, reacts to three local broadcasts. onCreate builds the
 * receivers, onResume registers them and tells the wake-lock service this activity is active, and
 * onPause undoes both, so the receivers fire only between those two calls. A broadcast carrying a
 * move id and a YouTube link becomes a media-resource POST through the request helper, and its
 * outcome is logged to analytics. It also offers title and action-bar helpers, and its injected
 * fields are set by BaseActivityMembersInjector.
 */
package com.selrozo.movescount.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.Toast;

import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.InjectableActivity;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.model.MediaResource;
import com.selrozo.movescount.model.MediaResourceLink;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.ProfileSync;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.util.TypefaceSpan;
import com.selrozo.movescount.util.wakelock.WakeLockService;

import java.util.HashMap;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;

@SuppressLint("Registered")
public abstract class BaseActivity extends InjectableActivity {

    /**
     * Can be null when the window has no support action bar, so every method that uses it checks
     * first.
     */
    protected android.support.v7.app.ActionBar actionBar;

    /**
     * Package-private so that BaseActivityMembersInjector and the subclass injectors in this
     * package can assign them. They stay null until injection runs, so onResume and onPause need
     * wakeLockService set by then.
     */
    ProfileSync storage;
    RequestHelper manager;
    MovescountService movescountService;
    DeviceInfo deviceInfo;
    WakeLockService wakeLockService;

    /**
     * Created in onCreate and only registered between onResume and onPause, so broadcasts sent
     * while the screen is paused are not received.
     */
    private BroadcastReceiver syncFailedReceiver;
    private BroadcastReceiver youTubeLinkReceiver;
    private BroadcastReceiver logsSentReceiver;



    /**
     * Public flag that other code can read to learn whether the screen is in the foreground. It is
     * set in onPause and cleared in onResume.
     */
    public boolean paused = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bar is shown at creation. hideProgress and showProgress later toggle this same
        // visibility.
        actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }

        net.hockeyapp.android.CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID");

        syncFailedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();

                // The receiver's filter already limits it to this action. The check keeps the
                // toast tied to that one action.
                if ("preferences_sync_to_server_failed".equals(action)) {
                    Toast.makeText(BaseActivity.this, getResources().getText(R.string.error_network_error_movescount), Toast.LENGTH_LONG).show();
                }
            }
        };

        logsSentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                builder.setMessage(R.string.support_send_logs_completed_text).setTitle(R.string.support_send_logs_completed_title);
                // The listener does nothing beyond letting the dialog close on OK.
                builder.setPositiveButton(getString(R.string.alert_button_ok_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        };

        youTubeLinkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                String moveIDString = intent.getStringExtra("com.selrozo.movescount.intent.action.MESSAGE_MOVEID");
                String link = intent.getStringExtra("com.selrozo.movescount.intent.action.MESSAGE_LINK");
                String.format("YouTubeResponseReceiver moveid: %s link: %s", moveIDString, link);

                // A missing or non-numeric move id makes parseInt throw NumberFormatException
                // here, so no request is sent.
                int moveID = Integer.parseInt(moveIDString);
                postMediaResourceYouTubeLink(moveID, link);
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // Unregistering here, with registration in onResume, keeps the receivers from acting on a
        // screen that is not visible.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncFailedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logsSentReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(youTubeLinkReceiver);

        // Paired with setActiveActivity in onResume, so the wake-lock service sees only the screen
        // currently in front.
        wakeLockService.removeActiveActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;

        LocalBroadcastManager.getInstance(this).registerReceiver(syncFailedReceiver,
                new IntentFilter("preferences_sync_to_server_failed"));
        LocalBroadcastManager.getInstance(this).registerReceiver(logsSentReceiver,
                new IntentFilter("send_logs_completed"));
        LocalBroadcastManager.getInstance(this).registerReceiver(youTubeLinkReceiver,
                new IntentFilter("youtube_link_to_activity"));

        wakeLockService.setActiveActivity(this);
    }

    /**
     * Starts the given activity class with a plain explicit intent and no extras.
     */
    protected final void launchActivity(final Class clazz) {
        startActivity(new Intent(this, clazz));
    }

    private void postMediaResourceYouTubeLink(final int moveID, final String link) {

        String.format("postMediaResourceYouTubeLink moveID: %d, link: %s", moveID, link);
        // Build a media resource that links the video to the move
        MediaResource request = new MediaResource();
        MediaResourceLink mediaResourceLink = new MediaResourceLink();

        request.Type = 1; // YouTube link
        request.ExternalID = link;

        mediaResourceLink.ObjectType = 2; // the linked object is a move
        mediaResourceLink.ObjectID = moveID;

        request.addMediaResourceLink(mediaResourceLink);

        // The request runs through the request helper. The always-callback fires whether the
        // promise resolves or rejects, so an analytics event is logged either way.
        manager.request(movescountService.postMediaResource(request)).always(new AlwaysCallback() {
            @Override
            public void onAlways(final Promise.State state, final Object resolved, final Object rejected) {
                // Any state other than RESOLVED, such as a rejection, is reported as "Failure".
                String status = state == Promise.State.RESOLVED ? "Success" : "Failure";
                HashMap<String, String> attributes = new HashMap<>();
                attributes.put("Status", status);
                Analytics.logEventWithParams("Movie Post YouTube Link", attributes);
            }
        });
    }

    /**
     * This only hides the action bar. It does nothing when there is no action bar.
     */
    public final void hideProgress() {
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public final void showProgress() {
        if (actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * The title is uppercased with the default locale, and the custom typeface span covers the
     * whole string, from 0 to its length. For example, "Moves" becomes "MOVES" with the span over
     * 0 to 5. A null title throws at toString().
     */
    public final void setTitleText(final CharSequence title) {
        final SpannableString str = new SpannableString(title.toString().toUpperCase());
        final TypefaceSpan span = new TypefaceSpan(this, "Selrozo_UI_Condensed-Medium.otf");
        str.setSpan(span, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (actionBar != null) {
            actionBar.setTitle(str);
        }
    }

    /**
     * Looks up the text for the resource id and skips the update when getText returns null.
     */
    public final void setTitleResource(final int resourceId) {
        CharSequence text = getText(resourceId);
        if (text != null) {
            setTitleText(text);
        }
    }


    protected final boolean isAnimationEnabled() {
        // If the global animator duration scale is unset, the default of 0 counts as disabled. A
        // scale of 0.5 gives true, while 0 or 0.1 give false, because the test is strictly greater
        // than 0.1.
        return Settings.Global.getFloat(getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0) > 0.1;
    }
}
