/*
 * Constants shared by the notification service: the UTF-8 charset for attribute text, the
 * timestamp format, and the UUIDs of the service, its three characteristics and their client
 * configuration descriptor.
 */
package com.selrozo.movescount.suuntoconnectivity.ancs;

import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

public final class AncsConstants {

    public static final Charset utf8Charset = Charset.forName("UTF-8");

    /**
     * Produces 15 characters: eight date digits, a literal T and six time digits.
     */
    public static final DateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);

    public static final UUID ancsServiceUuid = UUID.fromString("7905F431-B5CE-4E99-A40F-4B1E122D00D0");
    public static final UUID notificationSourceUuid = UUID.fromString("9FBF120D-6301-42D9-8C58-25E699A21DBD");
    public static final UUID controlPointUuid = UUID.fromString("69D1D8F3-45E1-49A8-9821-9BBDFDAAD9D9");
    public static final UUID dataSourceUuid = UUID.fromString("22EAC6E9-24D6-4BB5-BE44-B36ACE7C7BFB");
    public static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
