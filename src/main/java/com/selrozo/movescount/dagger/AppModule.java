/*
 * Holds the Application read by the Context, Resources and SharedPreferences factories.
 */
package com.selrozo.movescount.dagger;

import android.app.Application;

public class AppModule {

    final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

}
