/*
 * Holds a parsed attribute request and serializes the reply sent on the data source.
 */
package com.selrozo.movescount.suuntoconnectivity.ancs;

import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AncsMessages {

    public static final class GetAttributesRequest {

        final List<NotificationAttribute> attributes;
        final int notificationUid;

        public GetAttributesRequest(int notificationUid, List<NotificationAttribute> attributes) {
            this.notificationUid = notificationUid;
            this.attributes = attributes;
        }

        /**
         * Works in two passes: the first encodes each value to UTF-8 once and sums the size. The
         * second writes command byte 0, the little-endian uid, then for each attribute its id, a
         * two-byte length and the bytes. A null or empty value goes out with length 0. Example:
         * uid 7 with attribute 3 set to "Hi" gives 10 bytes: 00 07 00 00 00 03 02 00 48 69.
         */
        public final byte[] toBytes() {
            final Map<NotificationAttribute, byte[]> serializedAttributes = new HashMap<>();
            int resultSize = 5; // command id + notification uid
            for (NotificationAttribute attribute : attributes) {
                resultSize += 3; // attr id + attr len
                if (!TextUtils.isEmpty(attribute.value)) {
                    final byte[] data = attribute.value.getBytes(AncsConstants.utf8Charset);
                    serializedAttributes.put(attribute, data);
                    resultSize += data.length;
                } else {
                    serializedAttributes.put(attribute, new byte[0]);
                }
            }
            final ByteBuffer buffer = ByteBuffer.allocate(resultSize);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put((byte) 0).putInt(notificationUid);
            for (NotificationAttribute attribute : attributes) {
                buffer.put(attribute.attributeId);
                final byte[] data = serializedAttributes.get(attribute);
                buffer.putShort((short) data.length).put(data);
            }
            return buffer.array();
        }
    }
}
