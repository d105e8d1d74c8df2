package com.selrozo.movescount.manager.sdsmanager;

import android.content.Context;

import com.google.gson.Gson;
import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.sdsmanager.model.InetGwConfiguration;
import com.selrozo.movescount.manager.sdsmanager.model.InetGwConnectivity;
import com.selrozo.movescount.manager.sdsmanager.model.SdsCallback;
import com.selrozo.movescount.manager.sdsmanager.model.SdsCredentials;
import com.selrozo.movescount.manager.sdsmanager.model.SdsEvent;
import com.selrozo.movescount.util.DeviceInfo;

import rx.Single;
import rx.functions.Func1;

/**
 * The phone's internet gateway for a whiteboard watch: hands the watch the user's credentials,
 * the gateway configuration and the current connectivity over SDS, so the watch can reach the
 * backend through the phone. Connectivity can be forced offline, e.g. while watch settings are
 * edited, so the watch does not sync meanwhile.
 */
public class InetGw {

    static final String URI_CREDENTIALS = "selrozo://%s/InetGw/Credentials";
    static final String URI_CONFIGURATION = "selrozo://%s/InetGw/Configuration";
    static final String URI_CONNECTIVITY = "selrozo://%s/InetGw/Connectivity";

    static final String APP_KEY = "YOUR_MOVESCOUNT_APP_KEY";
    static final String SERVER = "https://api.example";

    static final int CONNECTION_STATUS_OFFLINE = 0;
    static final int CONNECTION_STATUS_ONLINE = 1;

    private final Context context;
    private final Gson gson;
    private final SdsManager sdsManager;
    private final WatchList watchList;
    private final RequestHelper requestHelper;
    private final DeviceInfo deviceInfo;
    private final CredentialStore credentialStore;

    private volatile boolean forcedOffline;

    public InetGw(Context context, Gson gson, SdsManager sdsManager, WatchList watchList, RequestHelper requestHelper,
                  DeviceInfo deviceInfo, CredentialStore credentialStore) {
        this.context = context;
        this.gson = gson;
        this.sdsManager = sdsManager;
        this.watchList = watchList;
        this.requestHelper = requestHelper;
        this.deviceInfo = deviceInfo;
        this.credentialStore = credentialStore;
    }

    /** Gives the watch the logged-in user's key and email. */
    public Single<Void> setCredentials(String serial) {
        SdsCredentials credentials = new SdsCredentials(serial, credentialStore.getUserKey(), APP_KEY, SERVER,
                credentialStore.getEmail());
        return put(String.format(URI_CREDENTIALS, serial), gson.toJson(credentials));
    }

    /** Sends the gateway configuration, for now the user agent, for the current watch. */
    public Single<Void> setConfiguration() {
        String serial = watchList.getCurrentSerialInternal();
        String userAgent = deviceInfo.getDeviceDetails().get("UserAgentManuData");
        InetGwConfiguration configuration = new InetGwConfiguration.Builder(serial, userAgent).build();
        return put(String.format(URI_CONFIGURATION, serial), gson.toJson(configuration));
    }

    /**
     * Reports whether the phone is online now; forced offline reports offline without any
     * capability.
     */
    public Single<Void> setConnectivity(String serial) {
        boolean online = !forcedOffline && RequestHelper.isNetworkAvailable(context);
        InetGwConnectivity connectivity = new InetGwConnectivity.Builder(serial)
                .withConnectionStatus(online ? CONNECTION_STATUS_ONLINE : CONNECTION_STATUS_OFFLINE)
                .withMovescountCapability(online)
                .withCacheCapability(online)
                .withInternetCapability(online)
                .build();
        return put(String.format(URI_CONNECTIVITY, serial), gson.toJson(connectivity.getConnectivityParams()));
    }

    /** Sets or clears forced offline and reports the resulting connectivity to the current watch. */
    public Single<Void> setForcedOffline(boolean forcedOffline) {
        this.forcedOffline = forcedOffline;
        return setConnectivity(watchList.getCurrentSerialInternal());
    }

    private Single<Void> put(String uri, String body) {
        return sdsManager.callSdsEnsureSuccess(SdsEvent.Method.PUT, uri, body)
                .map(new Func1<SdsCallback, Void>() {
                    @Override
                    public Void call(SdsCallback callback) {
                        return null;
                    }
                });
    }
}
