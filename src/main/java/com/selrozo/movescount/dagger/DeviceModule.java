/*
 * Empty marker type; the factories here require a non-null instance.
 */
package com.selrozo.movescount.dagger;

public final class DeviceModule {}
