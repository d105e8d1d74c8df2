/*
 * Lists the switchable tweaks with a display name and a default on/off state.
 */
package com.selrozo.movescount.util.tweak;

public enum Tweak {
    RouteMarkersTweak("Route markers", false),
    SnackBarTagToast("Snackbar Tag Toast", false),
    NormalTagToast("Normal Tag Toast", false),
    SpacebarAddsNewTag("Spacebar adds new Tag", true),
    SpacebarClosesTagInput("Spacebar ends Tag", false);

    private final String visibleName;
    private final boolean enabled;

    private Tweak(String visibleName, boolean enabledByDefault) {
        this.visibleName = visibleName;
        enabled = enabledByDefault;
    }

    public final String getVisibleName() {
        return visibleName;
    }

    /**
     * This returns the default from the constructor, not the current user choice, which a Tweaker
     * answers.
     */
    public final boolean isEnabled() {
        return enabled;
    }
}
