package com.selrozo.movescount.analytics;

import android.content.Context;
import android.support.annotation.NonNull;

import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.util.FileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Easy log to file.
 */
public final class AppLogger {
    private static Context appContext;
    private static SettingsStore settings;

    /**
     * Set by the constructor together with the static context and settings. Before that, every
     * method does nothing.
     */
    private static boolean enabled = false;

    public AppLogger(@NonNull final Context appContext,
                     @NonNull final SettingsStore settings) {

        AppLogger.appContext = appContext;
        AppLogger.settings = settings;

        enabled = true;
    }

    // Maximum number of list items to send at once.
    private static final int MAX_LIST = 10;

    /**
     * Flush the app log to the analytics backend.
     *
     * @param failure True to report the flush as a failure, false to report it as a success.
     */
    public static void flushLog(final boolean failure) {
        if (enabled) {
            final String eventName = failure ? "App Logger Failure" : "App Logger Success";
            final String[] lines = FileUtils.readStringsFromInternalStorage(appContext, "applog.txt");

            // Lines are packed into chunks joined by '#', each under 250 characters. For example,
            // lines of 100, 100 and 100 chars give one 201-char chunk and one 100-char chunk. A
            // line of 250 or more characters is kept whole in its own chunk.
            final int maxChar = 250;
            final List<String> chunks = new ArrayList<>();
            String s = "";
            for (final String line : lines) {
                if ((s + line).length() < maxChar) {
                    if (!s.isEmpty()) {
                        s += "#";
                    }
                    s += line;
                } else {
                    if (!s.isEmpty()) {
                        chunks.add(s);
                    }
                    s = line;
                }
            }
            if (!s.isEmpty()) {
                chunks.add(s);
            }

            final Map<String, String> params = new HashMap<>();
            int nParam;
            for (nParam = 0; nParam < chunks.size(); ++nParam) {
                // Chunks go out in groups of ten, as MSG0 to MSG9. For example, 23 chunks give
                // events with 10, 10 and 3 params (MSG0 to MSG2).
                final int listLoc = nParam % MAX_LIST;
                params.put("MSG" + Integer.toString(listLoc), chunks.get(nParam));
                if (listLoc == MAX_LIST - 1) {
                    Analytics.logEventWithParams(eventName, params);
                    params.clear();
                }
            }

            // Send the remaining messages; an empty log is still reported once.
            if (!params.isEmpty() || chunks.isEmpty()) {
                Analytics.logEventWithParams(eventName, params);
            }

            // The log file is removed after sending, so the next flush starts from new entries.
            if (enabled) {
                FileUtils.deleteFileFromInternalStorage(appContext, "applog.txt");
            }
        }
    }

    /**
     * Log a single string
     *
     * @param msg Message to log.
     */
    public static void log(@NonNull final String msg) {
        // The message goes in the category field, and the other fields stay empty.
        logEntry(msg, "", "", "");
    }

    /**
     * Log two strings.
     */
    public static void log(@NonNull final String s1, @NonNull final String s2) {
        logEntry(s1, s2, "", "");
    }


    /**
     * Log an entry with a timestamp and a running index.
     *
     * @param categ    Message category.
     * @param s1       First message string.
     * @param s2       Second message string.
     * @param extraCsv Extra string attached to the entry.
     */
    public static void logEntry(@NonNull final String categ, @NonNull final String s1,
                                @NonNull final String s2, @NonNull final String extraCsv) {
        if (enabled) {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            final String date = sdf.format(new Date());

            final String c1 = sanitize(categ);
            final String c2 = sanitize(s1);
            final String c3 = sanitize(s2);
            final String c4 = sanitize(extraCsv);

            // Each entry takes the stored index and advances it by one, which numbers the entries
            // in order.
            final int logIndex = settings.getLogIndex();
            settings.setLogIndex(logIndex + 1);

            // Six comma-separated fields. Commas are removed from the four text fields, so the
            // field count stays fixed.
            final String s = String.format("%s,%s,%s,%s,%s,%s", date, logIndex, c1, c2, c3, c4);
            FileUtils.appendStringToInternalStorage(appContext, "applog.txt", s);
        }
    }

    /**
     * Remove all characters that are not whitelisted.
     *
     * @param s String to clean.
     * @return Cleaned string.
     */
    private static String sanitize(@NonNull final String s) {
        // Keeps letters, digits, space and = _ . : | - ( ). Commas, '#' and line breaks are
        // dropped, so an entry cannot split a CSV field or the '#' chunk separator used by
        // flushLog.
        return s.replaceAll("[^A-Za-z0-9 =_.:|\\-()]", "");
    }

}
