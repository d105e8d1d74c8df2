/*
 * Fills the dependency fields of an AmbitPairingInstructionsActivity for Dagger. The static create
 * factory stores five providers, and each injectMembers call takes one value from every provider
 * and writes it into the matching field. The fields written (storage, manager, movescountService,
 * deviceInfo, wakeLockService) are reached through a BaseActivity reference, so the same five are
 * set on each activity passed in.
 */
package com.selrozo.movescount.activity;

import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.ProfileSync;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.util.wakelock.WakeLockService;

import javax.inject.Provider;

public final class AmbitPairingInstructionsInjector implements dagger.MembersInjector  {
    private final Provider<ProfileSync> profileSyncProvider;
    private final Provider<RequestHelper> requestHelperProvider;
    private final Provider<MovescountService> movescountServiceProvider;
    private final Provider<DeviceInfo> deviceInfoProvider;
    private final Provider<WakeLockService> wakeLockServiceProvider;

    /**
     * The raw MembersInjector type makes the parameter Object. The cast throws ClassCastException
     * for any other type, while null passes the cast and reaches the explicit null check.
     */
    @Override
    public final void injectMembers(Object object) {
        BaseActivity baseactivity = (AmbitPairingInstructionsActivity)object;
        if (baseactivity == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else
        {
            // Each call runs get() again, so whether two activities share a value depends on the
            // provider's scope, not on this class.
            baseactivity.storage = profileSyncProvider.get();
            baseactivity.manager = requestHelperProvider.get();
            baseactivity.movescountService = movescountServiceProvider.get();
            baseactivity.deviceInfo = deviceInfoProvider.get();
            baseactivity.wakeLockService = wakeLockServiceProvider.get();
            return;
        }
    }

    /**
     * The asserts run only when the JVM has assertions enabled; otherwise they are skipped and
     * each provider is stored as given.
     */
    private AmbitPairingInstructionsInjector(Provider<ProfileSync> provider, Provider<RequestHelper> provider1, Provider<MovescountService> provider2, Provider<DeviceInfo> provider3, Provider<WakeLockService> provider4)
    {
        assert provider != null;
        profileSyncProvider = provider;
        assert provider1 != null;
        requestHelperProvider = provider1;
        assert provider2 != null;
        movescountServiceProvider = provider2;
        assert provider3 != null;
        deviceInfoProvider = provider3;
        assert provider4 != null;
        wakeLockServiceProvider = provider4;
    }

    /**
     * This is the only way to build the injector because the constructor is private; the providers
     * are passed on positionally in the same order.
     */
    public static dagger.MembersInjector<AmbitPairingInstructionsActivity> create(Provider<ProfileSync> provider, Provider<RequestHelper> provider1, Provider<MovescountService> provider2, Provider<DeviceInfo> provider3, Provider<WakeLockService> provider4)
    {
        return new AmbitPairingInstructionsInjector(provider, provider1, provider2, provider3, provider4);
    }

}
