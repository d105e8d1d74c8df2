/*
 * Supplies SmlDeviceSettings to Dagger with no dependencies; the single enum constant is the
 * factory, and each get call builds a new, unparsed object.
 */
package com.selrozo.movescount.model;

import dagger.internal.Factory;

/**
 * Factory for {@link SmlDeviceSettings}.
 */
public enum SmlDeviceSettings_Factory implements Factory<SmlDeviceSettings> {
        INSTANCE;

        @Override
        public final SmlDeviceSettings get() {
            return new SmlDeviceSettings();
        }

        public static Factory<SmlDeviceSettings> create() {
            return INSTANCE;
        }

}
