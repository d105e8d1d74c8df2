/*
 * Copies the website string from the website setting into the fragment's current profile editor
 * under WEBSITE and flags the editor as edited; it is saved when the fragment applies that editor
 * in onPause.
 */
package com.selrozo.movescount.mainview.fragment;

import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.view.settings.SettingBase;

final class WebsiteSettingListener implements SettingBase.ValueChangeListener {

    final EditProfileFragment fragment;

    WebsiteSettingListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onValueChanged(final SettingBase widget, Object oldValue, Object newValue) {
        String website = (String) newValue;
        UserProfile.ProfileEditor editor = fragment.editor;
        editor.editor.putString("WEBSITE", website);
        editor.edited = true;
    }
}
