/*
 * Installs itself as the setting's listener and forwards changes to the wrapped listener only
 * after 500 ms without a further change. Each change restarts the timer. When the timer fires, the
 * call is posted to the main looper with the last forwarded value as old and the newest value as
 * new.
 */
package com.selrozo.movescount.view.settings;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Prevents value change listener from notifying multiple time withing short time.
 */
public final class ValueChangeDebouncer<T> implements SettingBase.ValueChangeListener<T> {
    private final int delayMillis;
    private Timer timer = null;

    T lastValue;
    SettingBase.ValueChangeListener<T> listener;
    final SettingBase<T> setting;

    public ValueChangeDebouncer(SettingBase<T> setting, SettingBase.ValueChangeListener<T> valueChangeListener) {
        this.setting = setting;
        // Replaces any listener the setting already had, so callers must go through the wrapped
        // listener.
        this.setting.setOnValueChangedListener(this);
        this.delayMillis = 500;
        this.lastValue = setting.getValue();
        this.listener = valueChangeListener;
    }

    @Override
    public final void onValueChanged(SettingBase<T> settingView, T oldValue, final T newValue) {
        // Canceling the pending timer means only the last change in a burst is delivered. Changes
        // at 0, 200 and 400 ms produce one call at about 900 ms.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        final Timer newTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Stops the timer's thread once its single task has run.
                newTimer.cancel();
                // Timer tasks run on a background thread, so the listener call is moved to the
                // main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null) {
                            listener.onValueChanged(setting, lastValue, newValue);
                            // The incoming oldValue is not used. The next call reports this value
                            // as old.
                            lastValue = newValue;

                        }
                    }
                });
            }
        };
        this.timer = newTimer;
        this.timer.schedule(timerTask, delayMillis);
    }
}
