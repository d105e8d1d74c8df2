/*
 * Fetches the map id list from the heatmap backend with an asynchronous HTTP GET each time a
 * listener is added. It passes the outcome to that listener: the raw response text on success, or
 * a bare onChanged call on any failure. One client serves every request and is set up once in the
 * constructor with a 20 second timeout and a user agent built from the app version and the system
 * http.agent property.
 */
package com.selrozo.movescount.manager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import com.selrozo.movescount.HeatmapUrls;
import com.selrozo.movescount.rest.BackendUrl;
import com.selrozo.movescount.storage.SettingsStore;

public class MapIdsFetcher implements MapIdsSource {

    public static final String TAG = MapIdsFetcher.class.getSimpleName();

    private final AsyncHttpClient client = new AsyncHttpClient();

    public MapIdsFetcher(final SettingsStore settingsStore) {
        client.setTimeout(20000);
        client.setUserAgent(String.format("%s/%s - %s", "ExampleApp for Android", settingsStore.getAppVersion(),
                System.getProperty("http.agent")));
    }

    @Override
    public void addListener(final Listener listener) {
        // The default locale's language code is read at call time and put into the query, for
        // example "en" for an English locale.
        String url = BackendUrl.of(HeatmapUrls.BASE_URL
                + "mapids?appkey=YOUR_APP_KEY"
                + "&lang=" + Locale.getDefault().getLanguage());

        TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
                listener.onChangedFor(responseString);
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final String responseString, final
            Throwable throwable) {
                listener.onChanged();
            }
        };

        client.get(url, null, responseHandler);
    }
}
