/*
 * Fills the five service fields of a DramaSelectTimelineActivity from Dagger providers. Callers go
 * through the static create method because the constructor is private. The constructor only stores
 * the providers. Each later injectMembers call asks every provider for a value and writes it into
 * the matching activity field, so values are looked up when injection happens, not when the
 * injector is built. The providers are the only state the injector keeps between calls.
 */
package com.selrozo.movescount.activity;

import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.ProfileSync;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.util.wakelock.WakeLockService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DramaSelectTimelineMembersInjector implements MembersInjector<DramaSelectTimelineActivity> {

    /**
     * Each provider field is final and set once in the constructor; injectMembers reads these five
     * and nothing else.
     */
    private final Provider<ProfileSync> profileSyncProvider;

    private final Provider<RequestHelper> requestHelperProvider;

    private final Provider<MovescountService> movescountServiceProvider;

    private final Provider<DeviceInfo> deviceInfoProvider;

    private final Provider<WakeLockService> wakeLockServiceProvider;

    /**
     * Hands the five providers unchanged to the private constructor, in parameter order; the
     * generic types keep each provider tied to its own slot.
     */
    @SuppressWarnings("unchecked")
    public static MembersInjector<DramaSelectTimelineActivity> create(Provider<ProfileSync> profileSyncProvider,
            Provider<RequestHelper> requestHelperProvider,
            Provider<MovescountService> movescountServiceProvider,
            Provider<DeviceInfo> deviceInfoProvider,
            Provider<WakeLockService> wakeLockServiceProvider) {
        return new DramaSelectTimelineMembersInjector(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider);
    }

    @Override
    public void injectMembers(DramaSelectTimelineActivity activity) {

        // A null activity fails at once with NullPointerException, before any provider is asked
        // for a value.
        if (activity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Fields are written top to bottom; if one get() throws, the fields above it are
            // already set and the ones below keep their old values.
            activity.storage = profileSyncProvider.get();
            activity.manager = requestHelperProvider.get();
            activity.movescountService = movescountServiceProvider.get();
            activity.deviceInfo = deviceInfoProvider.get();
            activity.wakeLockService = wakeLockServiceProvider.get();

        }
    }

    private DramaSelectTimelineMembersInjector(Provider<ProfileSync> profileSyncProvider,
                                               Provider<RequestHelper> requestHelperProvider,
                                               Provider<MovescountService> movescountServiceProvider,
                                               Provider<DeviceInfo> deviceInfoProvider,
                                               Provider<WakeLockService> wakeLockServiceProvider) {

        // These checks run only when the runtime has assertions enabled; otherwise a null provider
        // is stored silently and surfaces later as a NullPointerException inside injectMembers.
        assert (profileSyncProvider != null);
        this.profileSyncProvider = profileSyncProvider;
        assert (requestHelperProvider != null);
        this.requestHelperProvider = requestHelperProvider;
        assert (movescountServiceProvider != null);
        this.movescountServiceProvider = movescountServiceProvider;
        assert (deviceInfoProvider != null);
        this.deviceInfoProvider = deviceInfoProvider;
        assert (wakeLockServiceProvider != null);
        this.wakeLockServiceProvider = wakeLockServiceProvider;
    }
}
