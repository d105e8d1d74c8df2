/*
 * Carries out a confirmed logout by wiping credentials, preferences, caches, the database and the
 * dashboard's daily and hourly models. Only the selected data source is kept, and the app then
 * restarts at the tour screen.
 */
package com.selrozo.movescount.mainview.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.selrozo.movescount.activity.TourActivity;
import com.selrozo.movescount.activitytrend.CachedDailyActivityModel;
import com.selrozo.movescount.data.ActivityDependencies;

final class LogoutConfirmListener implements DialogInterface.OnClickListener {

    LogoutConfirmListener(MainViewPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ActivityDependencies session = presenter.sessionProvider.get();
        Context context = presenter.activity;

        // Kept across the reset of the stored preferences
        int currentDataSource = session.settingsStore.getLogIndex();

        session.credentialStore.setCredentials(null);
        session.settingsStore.prefs.edit().clear().apply();
        session.cacheStore.clear();
        session.databaseProvider.clear();

        // Dashboard cache
        CachedDailyActivityModel cachedActivityModel = session.cachedActivityModel;
        cachedActivityModel.dailyModel.clear(); // daily
        // Clearing the in-memory maps would leave the old data in storage, so an empty model is
        // also written under each key.
        cachedActivityModel.storage.writeObject("dailyActivityModel", new CachedDailyActivityModel.Model());
        cachedActivityModel.hourlyModel.clear(); // hourly
        cachedActivityModel.storage.writeObject("hourlyDailyActivityModel",
                new CachedDailyActivityModel.ActivitytrendCacheModel());

        // This must run after the preferences clear, or the clear would remove the restored value
        // again.
        session.settingsStore.setLogIndex(currentDataSource);

        // Return to TourActity
        Intent intent = new Intent(context, TourActivity.class);
        // CLEAR_TOP with NEW_TASK removes activities above an existing tour screen instead of
        // stacking a new one on them, and finishing this activity keeps the user from returning to
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    final MainViewPresenter presenter;
}
