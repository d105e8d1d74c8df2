/*
 * Copies the text from the long description setting into the fragment's current profile editor
 * under DESCRIPTION and flags the editor as edited; the value is saved only when the fragment
 * applies that editor in onPause.
 */
package com.selrozo.movescount.mainview.fragment;

import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.view.settings.SettingBase;

final class DescriptionSettingListener implements SettingBase.ValueChangeListener {

    final EditProfileFragment fragment;

    DescriptionSettingListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onValueChanged(final SettingBase widget, Object oldValue, Object newValue) {
        String description = (String) newValue;
        UserProfile.ProfileEditor editor = fragment.editor;
        editor.editor.putString("DESCRIPTION", description);
        editor.edited = true;
    }
}
