/*
 * Holds what the main view's login and logout listeners read: the credential store for the login
 * state, the lazily created session dependencies, and the host activity.
 */
package com.selrozo.movescount.mainview.presenter;

import android.app.Activity;

import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.data.ActivityDependencies;
import com.selrozo.movescount.view.settings.LoginSettingsButton;

public final class MainViewPresenter {

    public MainViewPresenter(
            CredentialStore controller, dagger.Lazy<ActivityDependencies> sessionProvider,
            Activity activity) {
        this.controller = controller;
        this.sessionProvider = sessionProvider;
        this.activity = activity;
    }

    public final CredentialStore controller;
    /**
     * The constructor does not set this, so it stays null until assigned from outside.
     */
    public LoginSettingsButton loginButton;
    final dagger.Lazy<ActivityDependencies> sessionProvider;
    final Activity activity;
}
