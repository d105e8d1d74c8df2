/*
 * Exposes tweak state checks, whether any tweaks exist, and a dialog for changing them.
 */
package com.selrozo.movescount.util.tweak;

import android.app.Activity;

public interface Tweaker {
    boolean isEnabled(Tweak tweak);
    boolean tweaksAvailable();
    void openDialog(Activity context);
}
