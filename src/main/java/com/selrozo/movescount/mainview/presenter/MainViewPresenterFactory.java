/*
 * Dagger factory that builds a fresh MainViewPresenter from three providers on each get. Callers
 * obtain it through create because the constructor is private.
 */
package com.selrozo.movescount.mainview.presenter;

import android.app.Activity;

import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.data.ActivityDependencies;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class MainViewPresenterFactory implements dagger.internal.Factory<MainViewPresenter> {

    @Override
    public final MainViewPresenter get() {
        // The credential store and activity are fetched on every get. The session provider is not
        // called here; it is passed on through DoubleCheck.lazy.
        return new MainViewPresenter(this.controllerProvider.get(),
                dagger.internal.DoubleCheck.lazy(sessionProvider), this.activityProvider.get());
    }

    private MainViewPresenterFactory(
            Provider<CredentialStore> controllerProvider,
            Provider<ActivityDependencies> sessionProvider,
            Provider<Activity> activityProvider) {
        // These asserts check for null only when the JVM runs with assertions enabled; otherwise a
        // null provider is accepted here.
        assert controllerProvider != null;
        this.controllerProvider = controllerProvider;
        assert sessionProvider != null;
        this.sessionProvider = sessionProvider;
        assert activityProvider != null;
        this.activityProvider = activityProvider;
    }

    public static dagger.internal.Factory<MainViewPresenter> create(
            Provider<CredentialStore> controllerProvider,
            Provider<ActivityDependencies> sessionProvider,
            Provider<Activity> activityProvider) {
        return new MainViewPresenterFactory(controllerProvider, sessionProvider, activityProvider);
    }


    private final Provider<CredentialStore> controllerProvider;
    private final Provider<ActivityDependencies> sessionProvider;
    private final Provider<Activity> activityProvider;
}
