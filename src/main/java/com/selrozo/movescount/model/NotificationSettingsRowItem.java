/*
 * Holds one row of notification settings: a package string, an icon and a title, all fixed at
 * construction, plus an enabled flag, which is the only value that can change later.
 */
package com.selrozo.movescount.model;

import android.graphics.drawable.Drawable;

public class NotificationSettingsRowItem {

	private final String mPackage;
	private final Drawable mIcon;
	private final String mTitle;
	private boolean mEnabled;

	public NotificationSettingsRowItem (final String pkg, final Drawable icon, final String title, final boolean enabled) {
		mPackage = pkg;
		mTitle = title;
		mIcon = icon;
		mEnabled = enabled;
	}

	public String getPackage() {
		return mPackage;
	}

	public Drawable getIcon() {
		return mIcon;	
	}

	public String getTitle() {
		return mTitle;
	}

	public boolean getEnabled() {
		return mEnabled;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}
}
