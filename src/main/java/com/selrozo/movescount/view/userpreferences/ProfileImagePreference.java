package com.selrozo.movescount.view.userpreferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.ActivityInjector;
import com.selrozo.movescount.dagger.InjectablePreference;
import com.selrozo.movescount.model.ProfileImageResource;
import com.selrozo.movescount.storage.PreferenceStorage;
import com.selrozo.movescount.storage.settings.SettingsStorage;

import javax.inject.Inject;

/**
 * Injected fields stay null until inject runs through the ActivityInjector. The view fields stay
 * null until onCreateView has run.
 */
public class ProfileImagePreference extends InjectablePreference {

    @Inject
    PreferenceStorage storage;
    @Inject
    SettingsStorage userSettings;
    @Inject
    ProfileImageResource profileImageResource;
    private View rootView = null;
    private ImageView profileImage = null;
    private TextView nameView = null;

    public ProfileImagePreference(Context context) {
        super(context);
    }

    public ProfileImagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileImagePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final void inject(final ActivityInjector injector) {
        injector.inject(this);
    }

    /**
     * Each view is refreshed only if it exists. Before the row is created this does nothing, and
     * the next onBindView fills the views in.
     */
    public final void updateProfileViews() {
        if (this.profileImage != null) {
            this.profileImageResource.loadProfileImageInto(getContext(), this.profileImage);
        }
        if (this.nameView != null) {
            this.nameView.setText(this.userSettings.getProfileName());
        }
    }

    @Override
    protected View onCreateView(final ViewGroup parent) {
        // Keeps the child views so updateProfileViews can refresh the image and name later without
        // rebinding the row.
        rootView = super.onCreateView(parent);
        nameView = (TextView)rootView.findViewById(R.id.profile_name);
        profileImage = (ImageView)rootView.findViewById(R.id.profile_image);
        return rootView;
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);
        updateProfileViews();
    }
}
