/*
 * Shows the shared base layout, has the component fill the toolbar field, and makes that toolbar
 * the action bar with a white back arrow as its up indicator.
 */
package com.selrozo.movescount.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.selrozo.movescount.android.R;

/**
 * Base activity that uses an injected toolbar as its action bar.
 */
public class ToolbarActivity extends InjectableActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // toolbar is only set by this inject call, so it has to run before setSupportActionBar
        // reads it.
        component.inject(this);
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
    }
}
