package com.selrozo.movescount.rest;

import com.selrozo.movescount.storage.SettingsStore;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Network interceptor that names the app in the User-Agent header, in the same form as the other
 * HTTP clients of the app: "ExampleApp for Android/&lt;version&gt; - &lt;system http.agent&gt;".
 */
public final class RestInterceptor implements Interceptor {
    private final SettingsStore settingsStore;

    public RestInterceptor(final SettingsStore settingsStore) {
        this.settingsStore = settingsStore;
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {
        final String userAgent = String.format("%s/%s - %s", "ExampleApp for Android",
                settingsStore.getAppVersion(), System.getProperty("http.agent"));
        return chain.proceed(chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .build());
    }
}
