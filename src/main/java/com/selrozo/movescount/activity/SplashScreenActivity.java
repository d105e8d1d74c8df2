package com.selrozo.movescount.activity;

import android.content.Intent;
import android.os.Bundle;

import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.dagger.InjectableActivity;
import com.selrozo.movescount.mainview.activity.MainActivity;

/**
 * The launcher: a signed-in user goes straight to the main screen, anyone else to the tour.
 */
public class SplashScreenActivity extends InjectableActivity {

    CredentialStore session;

    @Override
    protected void inject(AppComponent2 component) {
        component.inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, session.loggedIn ? MainActivity.class : TourActivity.class));
        finish();
    }
}
