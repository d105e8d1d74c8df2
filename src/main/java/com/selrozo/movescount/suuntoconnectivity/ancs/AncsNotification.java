/*
 * Snapshot of one posted notification: uid, appId, title, category and creation time, plus the
 * identityHash that AncsClient uses to skip duplicates. fillRequest answers an attribute request:
 * id 1 gets the appId and id 3 the title, each cut to the requested byte length. Id 4 gets the
 * title's UTF-8 byte count as decimal text, and id 5 the formatted timestamp. Any other id, 2
 * included, keeps a null value and is serialized empty.
 */
package com.selrozo.movescount.suuntoconnectivity.ancs;

import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Date;

public final class AncsNotification {

    final String appId;
    final int notificationId;
    private final String title;
    private final Date timestamp;
    final byte category;
    /**
     * Hash of appId and title concatenated; a null part joins as the text "null".
     */
    final int identityHash;

    public AncsNotification(int notificationId, String appId, String title, byte category) {
        this(notificationId, appId, title, category, new Date());
    }

    private AncsNotification(int notificationId, String appId, String title, byte category, Date timestamp) {
        this.notificationId = notificationId;
        this.appId = appId;
        this.title = title;
        this.category = category;
        this.timestamp = timestamp;
        this.identityHash = (this.appId + this.title).hashCode();
    }

    public final void fillRequest(AncsMessages.GetAttributesRequest request) {
        for (NotificationAttribute attribute : request.attributes) {
            switch (attribute.attributeId) {
                case 0x01:
                    attribute.value = truncateUtf8(appId, attribute.length);
                    break;
                case 0x03:
                    attribute.value = truncateUtf8(title, attribute.length);
                    break;
                case 0x04:
                    attribute.value = String.valueOf(title.getBytes(AncsConstants.utf8Charset).length);
                    break;
                case 0x05:
                    attribute.value = AncsConstants.timestampFormat.format(timestamp);
                    break;
            }
        }
    }

    /**
     * Cuts str to at most maxBytes of UTF-8 without splitting a character: the decoder drops a
     * trailing partial sequence. Example: "é" is two bytes, so a limit of 1 returns "". Null or
     * empty input is returned as is; a char buffer sized to the byte count suffices, since each
     * decoded char takes at least one byte.
     */
    private static String truncateUtf8(String str, int maxBytes) {
        if (!TextUtils.isEmpty(str)) {

            final CharsetDecoder decoder = AncsConstants.utf8Charset.newDecoder();
            final byte[] sba = str.getBytes(decoder.charset());
            final ByteBuffer bb = ByteBuffer.wrap(sba, 0, Math.min(sba.length, maxBytes));
            final CharBuffer cb = CharBuffer.allocate(bb.capacity());

            decoder.onMalformedInput(CodingErrorAction.IGNORE);
            decoder.decode(bb, cb, true);
            decoder.flush(cb);

            str = new String(cb.array(), 0, cb.position());
        }
        return str;
    }
}
