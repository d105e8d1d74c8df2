/*
 * Toggles between login and logout from one button: a logged-in user gets a logout confirmation
 * dialog, and anyone else is sent to the login screen.
 */
package com.selrozo.movescount.mainview.presenter;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.selrozo.movescount.activity.LoginActivity;
import com.selrozo.movescount.android.R;

public final class LoginButtonListener implements View.OnClickListener {

    public LoginButtonListener(MainViewPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onClick(View v) {
        // The login state is read from the credential store on every click, so the same listener
        // serves both states.
        if (presenter.controller.loggedIn) {
            AlertDialog dialog = new AlertDialog.Builder(presenter.activity)
                    .setTitle(presenter.activity.getString(R.string.dialog_logout_title))
                    .setMessage(presenter.activity.getString(R.string.dialog_logout_text))
                    .setPositiveButton(presenter.activity.getString(R.string.dialog_logout_title),
                            new LogoutConfirmListener(presenter))
                    .setNegativeButton(presenter.activity.getString(R.string.alert_button_cancel_text), null)
                    .create();

            dialog.show();
        } else {
            Intent intent = new Intent(presenter.activity, LoginActivity.class);
            presenter.activity.startActivity(intent);
        }
    }

    final MainViewPresenter presenter;
}
