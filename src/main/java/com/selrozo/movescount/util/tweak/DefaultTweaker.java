/*
 * Keeps the set of enabled tweaks, stored by enum name, in a JSON cache and lets the user edit it
 * in a multi-choice dialog. The constructor loads the cached model or builds one from the enum
 * defaults, and it prunes names that no longer match any Tweak. isEnabled then answers from the
 * in-memory model, which the dialog's OK button updates and writes back to the cache.
 */
package com.selrozo.movescount.util.tweak;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.selrozo.movescount.storage.cache.JsonCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Tweaker that keeps the enabled tweaks in the object cache.
 * It also provides a dialog for selecting/deselecting the tweaks.
 */
public class DefaultTweaker implements Tweaker {

    private static final String MODEL_KEY = "DefaultTweakerModel";

    private JsonCache objectCache;

    private TweakerModel model;

    public DefaultTweaker(JsonCache objectCache) {
        this.objectCache = objectCache;

        // A null result means nothing is cached yet, so the enum defaults seed the model; with the
        // shown enum, only SpacebarAddsNewTag starts enabled.
        TweakerModel model = objectCache.readObject(MODEL_KEY, TweakerModel.class);

        // The default model is not written here; it reaches the cache the first time the dialog is
        // confirmed.
        if (model == null) {
            this.model = new TweakerModel();
            for (Tweak tweak : Tweak.values()) {
                if (tweak.isEnabled()) {
                    this.model.getEnabledTweaks().add(tweak.name());
                }
            }
        } else {
            this.model = model;

            List<String> allTweakNames = new ArrayList<>();
            for(Tweak tweak : Tweak.values()) {
                allTweakNames.add(tweak.name());
            }

            // The loop iterates over a copy because it removes entries from the live set; for
            // example, cached names {"RouteMarkersTweak", "OldTweak"} leave only
            // "RouteMarkersTweak", and the pruned model is written back to the cache.
            List<String> enabledTweakNames = new ArrayList<>(this.model.getEnabledTweaks());
            for(String enabledTweakName : enabledTweakNames) {
                if (!allTweakNames.contains(enabledTweakName)) {
                    this.model.getEnabledTweaks().remove(enabledTweakName);
                    objectCache.writeObject(MODEL_KEY, this.model);
                }
            }
        }
    }

    @Override
    public boolean isEnabled(Tweak tweak) {
        // The check goes by name because the model persists plain strings, not enum values.
        return model.getEnabledTweaks().contains(tweak.name());
    }

    @Override
    public boolean tweaksAvailable() {
        // This is true whenever the enum declares at least one constant.
        return Tweak.values().length > 0;
    }

    @Override
    public void openDialog(Activity activity) {
        final Tweak[] tweaks = Tweak.values();
        final String[] items = new String[tweaks.length];
        // The checked array holds the pending choices; its starting values mirror the model, and
        // only OK copies them back.
        final boolean[] checked = new boolean[tweaks.length];

        for (int i = 0; i < tweaks.length; i++) {
            items[i] = tweaks[i].getVisibleName();
            checked[i] = model.getEnabledTweaks().contains(tweaks[i].name());
        }

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Select Tweaks")
                .setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Toggling only edits the pending array, so Cancel or dismissing the
                        // dialog leaves the model and cache as they were.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each tweak is set to match its checkbox, and the model is written to the
                        // cache on each iteration.
                        for (int i = 0; i < items.length; i++) {
                            if (checked[i]) {
                                model.getEnabledTweaks().add(tweaks[i].name());
                            } else {
                                model.getEnabledTweaks().remove(tweaks[i].name());
                            }
                            objectCache.writeObject(MODEL_KEY, model);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel does nothing, which discards the pending checkbox changes.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();

        dialog.show();
    }

    static class TweakerModel {
        /**
         * Holds the enabled tweak names; this is the object that the cache serialises under
         * MODEL_KEY.
         */
        HashSet<String> enabledTweaks = new HashSet<>();

        public HashSet<String> getEnabledTweaks() {
            return enabledTweaks;
        }

        public TweakerModel() {
        }
    }
}
