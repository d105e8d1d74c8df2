package com.helpshift.support.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.helpshift.support.SupportStorage;
import com.helpshift.util.ContextHolder;
import com.helpshift.util.Logger;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class used to manage user's language selection.
 */
public class LocaleUtils {
    private static final String TAG = LocaleUtils.class.getSimpleName();
    /**
     * Built when the class first loads, so the application context must already be in
     * ContextHolder by then.
     */
    private static final SupportStorage storage = new SupportStorage(ContextHolder.getApplicationContext());
    private static Locale previousLocale;

    /**
     * Used to configure the sdk's strings to the user's chosen language.
     *
     * @param context --> Context used to make the locale configuration.
     */
    public static void applySdkLocale(Context context) {
        String sdkLanguage = storage.getString("sdkLanguage");
        if (TextUtils.isEmpty(sdkLanguage)) return;

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();

        // Captured only on the first apply, so repeated calls keep the locale from before any SDK
        // language was set; restoreLocale clears it again.
        if (previousLocale == null) {
            previousLocale = configuration.locale;
        }

        Locale sdkLocale;
        // Only the first two underscore tokens are used, so "pt_BR" gives Locale("pt", "BR").
        if (sdkLanguage.contains("_")) {
            String[] tokens = sdkLanguage.split("_");
            sdkLocale = new Locale(tokens[0], tokens[1]);
        } else {
            sdkLocale = new Locale(sdkLanguage);
        }

        // The shared Configuration is changed in place, then pushed back through
        // updateConfiguration.
        configuration.locale = sdkLocale;
        resources.updateConfiguration(configuration, metrics);
    }

    /**
     * Restores the locale that was in place before the sdk language was applied.
     *
     * @param context --> Context used to make the locale configuration.
     */
    public static void restoreLocale(Context context) {
        if (previousLocale != null) {
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = previousLocale;
            resources.updateConfiguration(configuration, metrics);

            previousLocale = null;
        }
    }

    /**
     * Gets the sdk's language. If it is not set, we return the default locale.
     *
     * @return String format of the sdk's language
     */
    public static String getSdkLanguage() {
        String sdkLanguage = storage.getString("sdkLanguage");
        if (TextUtils.isEmpty(sdkLanguage)) {
            // The default locale text uses the same underscore form, such as "en_US".
            sdkLanguage = Locale.getDefault().toString();
        }
        return sdkLanguage;
    }

    /**
     * Gets the config value. Default is true if not set.
     *
     * @return boolean enableDefaultFallbackLanguage
     */
    public static boolean isDefaultFallbackLanguageEnabled() {
        // Stays true when the key is absent or the stored config cannot be read as JSON.
        boolean enabled = true;
        try {
            JSONObject appConfig = storage.getJsonObject("appConfig");
            if (appConfig.has("enableDefaultFallbackLanguage")) {
                enabled = appConfig.getBoolean("enableDefaultFallbackLanguage");
            }
        } catch (JSONException e) {
            Logger.log(2, "isDefaultFallbackLanguageEnabled", e, null);
        }
        return enabled;
    }
}
