/*
 * Signs the user in through a web login page and reports the outcome as the activity result. With
 * no network it shows a dialog that can only be closed with OK, which cancels and finishes.
 * Otherwise it opens the login page in a WebView with JavaScript, localized when the device
 * language is supported. The WebView client watches navigation: web links load in place, and a
 * movescount-scheme redirect carrying email and userkey stores the credentials, syncs the profile
 * and finishes with RESULT_OK. An access_denied error finishes with RESULT_CANCELED.
 */
package com.selrozo.movescount.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.rest.BackendUrl;
import com.selrozo.movescount.storage.ProfileSync;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.util.CountryHelper;
import com.selrozo.movescount.util.If;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Locale;

import javax.inject.Inject;

public class LoginActivity extends BaseActivity {

	@Inject CredentialStore credentialStore;
    @Inject RequestHelper networkChecker;
    @Inject SettingsStore preferences;
	@Inject ProfileSync profileSync;

    @Override
    protected final void inject(AppComponent2 appDeps) {
        appDeps.inject(this);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		hideProgress();
		
		// Both branches below test this one value, so either the dialog or the web page is set up,
		// never both.
		boolean networkAvailable = RequestHelper.isNetworkAvailable(LoginActivity.this);
		
		if (!networkAvailable) {
			AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
			builder.setTitle(getText(R.string.login_activity_network_error_title));
			builder.setCancelable(false);
			builder.setMessage(getText(R.string.login_activity_network_error_message));
			builder.setPositiveButton(getText(R.string.alert_button_ok_text), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		if (networkAvailable) {
			WebView webView = (WebView) findViewById(R.id.webView);
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);

			webView.setWebViewClient(new LoginWebViewClient());
			final String currentLanguageCode = Locale.getDefault().getLanguage();
			
			String url = "https://www.trainingportal.example/auth?client_id=YOUR_CLIENT_ID&webview=true";
			
			// binarySearch needs CountryHelper.LoginLanguages to be sorted. A non-negative result
			// means the device language is listed, and that code then becomes the first path
			// segment before auth.
			if (Arrays.binarySearch(CountryHelper.LoginLanguages, currentLanguageCode) >= 0) {
				url = "https://www.trainingportal.example/" + currentLanguageCode + "/auth?client_id=YOUR_CLIENT_ID&webview=true";
			}
			
			// BackendUrl.of is applied to the chosen address before it is loaded.
			webView.loadUrl(BackendUrl.of(url));
		} 
	}

    private final class LoginWebViewClient extends WebViewClient {

		/**
		 * Returning true tells the WebView the app handled the URL itself; returning false leaves
		 * loading to the WebView.
		 */
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                URI uri = new URI(url);
                String scheme = uri.getScheme();

                String query;
                switch (scheme) {
                	case "http":
                	case "https":
                		view.loadUrl(url);
                		break;
                	// The custom scheme marks the end of the login flow, and its query carries the
                	// outcome.
                	case "movescount":
                		boolean success = false;
                		String email = "";
                		String upn = "";
                		
                		query = uri.getQuery();
                		if (query == null) {
                			query = "";
                		}
                		
                		// Both names must appear somewhere in the query, and each value is
                		// whatever follows the first equals sign, taken as is. For example,
                		// email=x&userkey=k gives email x and upn k. A parameter with no equals
                		// sign keeps its whole text, because indexOf returns -1.
                		if (query.contains("email") && query.contains("userkey")) {
                			int equals;
                			for (String param : query.split("&")) {
                				if (param.startsWith("email")) {
                					equals = param.indexOf("=");
                					email = param.substring(equals + 1);
                				} else if (param.startsWith("userkey")) {
                					equals = param.indexOf("=");
                					upn = param.substring(equals + 1);
                				}
                			} success = true;
                		}

                		if (success) {
							// Credentials are saved only when both values are non-empty, while the
							// profile sync, the success toast and RESULT_OK follow in either case.
							if (!If.isEmpty(upn) && !If.isEmpty(email)) {
								credentialStore.setCredentials(new CredentialStore.Credentials(upn, email));
							} else {
								new StringBuilder("Invalid credentials (").append(upn).append(", ").append(email)
										.append(")");
							}
							profileSync.syncProfile();
							Toast.makeText(LoginActivity.this,
									getString(R.string.main_activity_toast_login_successful_text),
									Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						} else {
							// The reason is the value of the error parameter. Only "access_denied"
							// closes the screen, and any other error leaves the page open.
							if (query.contains("error")) {
								String reason = "";
								for (String param : query.split("&")) {
									if (param.startsWith("error=")) {
										reason = param.substring(param.indexOf("=") + 1);
									}
								}
								if (reason.equals("access_denied")) {
									setResult(RESULT_CANCELED);
									finish();
								}
							}
                        }
                        // The movescount URL is always consumed here, so the WebView never tries
                        // to open it, even when the screen stays open.
                        return true;
                    default:
                        new StringBuilder("unknown scheme: ").append(uri.getScheme());
                }
            } catch (URISyntaxException e) {
            }

            // Unknown schemes and URLs that fail to parse reach this point and are left to the
            // WebView.
            return false;
        }
    }
}
