package com.selrozo.movescount.mainview.fragment;

import com.selrozo.movescount.storage.preferences.Gender;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.view.settings.SettingBase;

/**
 * Gender is written through UserProfile.putEnum under "GENDER" into the fragment's current
 * editor. It is committed only when that editor is applied in onPause.
 */
final class GenderSettingListener implements SettingBase.ValueChangeListener {

    final EditProfileFragment fragment;

    GenderSettingListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onValueChanged(final SettingBase widget, Object oldValue, Object newValue) {
        Gender gender = (Gender) newValue;
        UserProfile.ProfileEditor editor = fragment.editor;
        UserProfile.putEnum(gender, "GENDER", editor.editor);
        editor.edited = true;
    }
}
