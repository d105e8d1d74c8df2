/*
 * Tints a drawable with a colour read from a theme attribute, passing every case to
 * ThemeUtils.tintDrawable. The four methods differ only in the attribute they pass: accent,
 * primary, or the admin or user chat-bubble background.
 */
package com.helpshift.support.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.helpshift.R;
import com.helpshift.util.ThemeUtils;

public final class DrawableTinter {
    public static void applyAccentTint(Context context, Drawable drawable) {
        ThemeUtils.tintDrawable(context, drawable, R.attr.colorAccent);
    }

    public static void applyPrimaryTint(Context context, Drawable drawable) {
        ThemeUtils.tintDrawable(context, drawable, R.attr.colorPrimary);
    }

    public static void applyChatBubbleAdminTint(Context context, Drawable drawable) {
        ThemeUtils.tintDrawable(context, drawable, R.attr.hs__chatBubbleAdminBackgroundColor);
    }

    public static void applyChatBubbleUserTint(Context context, Drawable drawable) {
        ThemeUtils.tintDrawable(context, drawable, R.attr.hs__chatBubbleUserBackgroundColor);
    }
}
