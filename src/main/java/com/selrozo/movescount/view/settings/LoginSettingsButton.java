/*
 * A SubSettingsButton whose title text switches between the logout label when logged in and the
 * login label otherwise.
 */
package com.selrozo.movescount.view.settings;

import android.content.Context;
import android.util.AttributeSet;

import com.selrozo.movescount.android.R;

public class LoginSettingsButton extends SubSettingsButton {

    public LoginSettingsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginSettingsButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the title changes. Each call sets it again from resources, so repeating the same state
     * gives the same text.
     */
    public void setLoggedIn(boolean loggedIn) {
        if (loggedIn) {
            titleTextView.setText(getResources().getString(R.string.drawer_menu_item_logout));
        } else {
            titleTextView.setText(getResources().getString(R.string.drawer_menu_item_login));
        }
    }

}
