/*
 * Shows the user's profile picture and username in a preference row. onCreateView keeps the row's
 * name and image views, and onBindView then calls updateProfileViews, which loads the picture
 * through profileImageResource and sets the name from userSettings. updateProfileViews can also be
 * called from outside to refresh the row, and it skips any view not yet found. The injected fields
 * must be filled through inject before any update runs.
 */
package com.selrozo.movescount.view.userpreferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.dagger.InjectablePreference;
import com.selrozo.movescount.model.ProfileImageResource;
import com.selrozo.movescount.storage.profile.UserProfile;

import javax.inject.Inject;

/**
 * Injected fields stay null until inject runs through the AppComponent2. The view fields stay
 * null until onCreateView has run.
 */
public class ProfileImagePreference extends InjectablePreference {

    @Inject
    public UserProfile storage;
    @Inject
    public UserProfile userSettings;
    @Inject
    public ProfileImageResource profileImageResource;
    private View rootView = null;
    private ImageView profileImage = null;
    private TextView nameView = null;

    public ProfileImagePreference(Context context) {
        super(context, null, 0);
    }

    public ProfileImagePreference(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ProfileImagePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final void inject(final AppComponent2 injector) {
        // Hands this instance to the component so the three @Inject fields are filled;
        // updateProfileViews dereferences profileImageResource and userSettings without checks.
        injector.inject(this);
    }

    public final void updateProfileViews() {
        // The null checks let this run before onCreateView has found the views; in that case
        // nothing is updated.
        if (this.profileImage != null) {
            this.profileImageResource.loadProfileImageInto(getContext(), this.profileImage);
        }
        if (this.nameView != null) {
            this.nameView.setText(this.userSettings.getUsername());
        }
    }

    @Override
    protected View onCreateView(final ViewGroup parent) {
        // Keeps references to the child views so that later updateProfileViews calls can reach
        // them without searching the row again.
        rootView = super.onCreateView(parent);
        nameView = (TextView)rootView.findViewById(R.id.profile_name);
        profileImage = (ImageView)rootView.findViewById(R.id.profile_image);
        return rootView;
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);
        // Refreshing on every bind makes the row show the current picture and name each time it is
        // redrawn.
        updateProfileViews();
    }
}
