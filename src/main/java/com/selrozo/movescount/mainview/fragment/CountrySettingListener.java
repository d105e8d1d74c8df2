/*
 * Copies the country string picked in the country setting into the fragment's current profile
 * editor under COUNTRY and flags the editor as edited, so the apply in onPause saves it.
 */
package com.selrozo.movescount.mainview.fragment;

import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.view.settings.SettingBase;

final class CountrySettingListener implements SettingBase.ValueChangeListener {

    final EditProfileFragment fragment;

    CountrySettingListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onValueChanged(final SettingBase widget, Object oldValue, Object newValue) {
        String country = (String) newValue;
        UserProfile.ProfileEditor editor = fragment.editor;
        editor.editor.putString("COUNTRY", country);
        editor.edited = true;
    }
}
