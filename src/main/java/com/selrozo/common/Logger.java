package com.selrozo.common;

import android.util.Log;

import java.util.Locale;

/**
 * Log facade of the device service code. Messages are printf-style formats; they are formatted
 * only when arguments are given, so a plain message may contain '%'. Nothing is written unless
 * piping to the OS log (logcat) is enabled.
 */
public final class Logger {

    private static volatile boolean pipeToOSLogging = true;

    private Logger() {
    }

    public static void setPipeToOSLoggingEnabled(boolean enabled) {
        pipeToOSLogging = enabled;
    }

    /** True when verbose (trace) messages are written. */
    public static boolean isTRACE() {
        return pipeToOSLogging;
    }

    public static void v(String tag, String format, Object... args) {
        if (pipeToOSLogging) {
            Log.v(tag, format(format, args));
        }
    }

    public static void d(String tag, String format, Object... args) {
        if (pipeToOSLogging) {
            Log.d(tag, format(format, args));
        }
    }

    public static void i(String tag, String format, Object... args) {
        if (pipeToOSLogging) {
            Log.i(tag, format(format, args));
        }
    }

    public static void w(String tag, String format, Object... args) {
        if (pipeToOSLogging) {
            Log.w(tag, format(format, args));
        }
    }

    public static void e(String tag, String format, Object... args) {
        if (pipeToOSLogging) {
            Log.e(tag, format(format, args));
        }
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        return args == null || args.length == 0 ? format : String.format(Locale.US, format, args);
    }
}
