/*
 * Copies a birthday picked in the date setting into the fragment's current profile editor under
 * DATEOFBIRTH and marks that editor as edited. Nothing is stored until the fragment applies the
 * editor.
 */
package com.selrozo.movescount.mainview.fragment;

import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.view.settings.SettingBase;

import org.joda.time.DateTime;

final class BdaySettingListener implements SettingBase.ValueChangeListener {

    final EditProfileFragment fragment;

    BdaySettingListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onValueChanged(final SettingBase widget, Object oldValue, Object newValue) {
        DateTime bday = (DateTime) newValue;
        UserProfile.ProfileEditor editor = fragment.editor;
        // The value is stored as text in the fragment's yyyy-MM-dd pattern, so 1 March 1990
        // becomes "1990-03-01", which refreshProfile can parse back.
        String dateOfBirth = fragment.dateFormatter.print(bday);
        editor.editor.putString("DATEOFBIRTH", dateOfBirth);
        editor.edited = true;
    }
}
