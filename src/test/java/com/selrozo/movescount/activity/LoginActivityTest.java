/*
 * Tests sign-in against a local backend. signIn builds LoginActivity, reads the URL its WebView
 * loaded, submits the form with SignInPage, and feeds the redirect to the WebView's client in
 * place of a browser. The tests check the activity result and the credential store, and poll the
 * main looper until the member data reaches the default shared preferences. The last test edits
 * the local profile, syncs it, and reads the member back over HTTP to see the change on the
 * backend.
 */
package com.selrozo.movescount.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.host.LocalBackendRule;
import com.selrozo.movescount.host.MainLooper;
import com.selrozo.movescount.host.SignInPage;
import com.selrozo.movescount.storage.profile.UserProfile;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static final String USER_KEY = "5d1c0e7a9b3f4e21a6c8d0f2b4e6a8c1";

    @ClassRule
    public static final LocalBackendRule server = new LocalBackendRule();

    /** Opens the sign-in screen and plays the browser: the form is posted, the redirect handed to the WebView's client. */
    private static LoginActivity signIn(String email, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView webView = (WebView) login.findViewById(R.id.webView);
        String redirect = SignInPage.submit(shadowOf(webView).getLastLoadedUrl(), email, password);
        // Robolectric's WebView does not navigate by itself, so calling the client directly is
        // what makes LoginActivity act on the sign-in result.
        webView.getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        return login;
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signInStoresTheCredentialsAndPullsTheMember() throws Exception {
        LoginActivity login = signIn("runner@example.com", "trail-2017");

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.credentialStore.loggedIn);
        assertEquals(USER_KEY, login.credentialStore.getUserKey());
        assertEquals("runner@example.com", login.credentialStore.getEmail());

        // The member is fetched after sign-in completes, so the test polls until the name arrives
        // before reading the other keys.
        MainLooper.idleUntil("the member", () -> "Ronja Runner".equals(preferences().getString("USERNAME", null)));
        assertEquals(1001, preferences().getInt("MEMBERID", 0));
        assertEquals("Espoo", preferences().getString("LOCATIONNAME", null));
        // Activities arrive in a later step; the check only looks for the quoted id 8 somewhere in
        // the stored string.
        MainLooper.idleUntil("the member's activities", () -> preferences().getString("ACTIVITIES", "").contains("\"8\""));
    }

    @Test
    public void aWrongPasswordLeavesTheUserSignedOut() throws Exception {
        LoginActivity login = signIn("runner@example.com", "not-the-password");

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertFalse(login.credentialStore.loggedIn);
        // A failed sign-in leaves the user key empty, not null.
        assertEquals("", login.credentialStore.getUserKey());
    }

    @Test
    public void aLocalProfileEditReachesTheBackendOnTheNextSync() throws Exception {
        LoginActivity login = signIn("runner@example.com", "trail-2017");
        MainLooper.idleUntil("the member", () -> "Ronja Runner".equals(preferences().getString("USERNAME", null)));

        UserProfile.ProfileEditor editor = new UserProfile(preferences(), login.getResources()).edit();
        editor.editor.putString("DESCRIPTION", "Back from the fells");
        // Setting edited marks the profile as changed so that syncProfile uploads it.
        editor.edited = true;
        editor.apply();
        login.profileSync.syncProfile();

        // PROFILEEDITED defaults to true here, so a missing key keeps the wait going until the
        // sync clears it.
        MainLooper.idleUntil("the upload", () -> !preferences().getBoolean("PROFILEEDITED", true));
        String member;
        // The member is read straight from the backend, not from the app, to show the upload
        // arrived.
        try (InputStream in = new URL(server.backend().url() + "/members/private?userkey=" + USER_KEY).openStream()) {
            member = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(member, member.contains("\"Description\":\"Back from the fells\""));
    }
}
