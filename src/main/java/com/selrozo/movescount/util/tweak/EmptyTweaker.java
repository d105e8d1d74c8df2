/*
 * Tweaker with no tweaks: nothing is enabled, none are available, and the dialog never opens.
 */
package com.selrozo.movescount.util.tweak;

import android.app.Activity;

public class EmptyTweaker implements Tweaker {

    @Override
    public boolean isEnabled(Tweak tweak) {
        return false;
    }

    @Override
    public boolean tweaksAvailable() {
        return false;
    }

    @Override
    public void openDialog(Activity activity) {
    }
}
