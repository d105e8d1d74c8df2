/*
 * Reassembles serial frames delimited by 0x7E marks from chunks of incoming bytes and queues them
 * for fetching. addData feeds bytes into the last packet in the list, which is the one still being
 * filled. When an unescaped end mark completes that packet, it is optionally checked by decoding
 * it with FrameCodec, dropped if that fails, and a fresh packet is appended. fetchPacket takes
 * from the head only once the head is complete, so packets leave in arrival order, and every
 * method touching the list is synchronized.
 */
package com.selrozo.movescount.util.NgBle;

import com.google.common.primitives.Bytes;
import com.selrozo.movescount.suuntoconnectivity.ng_ble.FrameCodec;
import com.selrozo.movescount.util.Assert;

import java.util.ArrayList;
import java.util.List;

/**
 * Packetizer for incoming data. Relies on frames being terminated by serial
 * byte marks.
 */
public class IncomingDataPacketizer {
    private static final String TAG = IncomingDataPacketizer.class.getSimpleName();

    private final List<DataPacket> packets;
    private boolean crcValidatePackets; //Check packet CRC codes.

    public IncomingDataPacketizer() {
        packets = new ArrayList<>();
        crcValidatePackets = true;
    }

    public synchronized void addData(byte[] data) {
        if (packets.size() == 0) {
            packets.add(new DataPacket());
        }
        DataPacket packet = packets.get(packets.size() - 1);

        int pos = 0;
        // addBytes returns the index after the end mark, or length + 1 when the chunk ends
        // mid-packet, which stops the loop and keeps the partial packet for the next call.
        // Example: 7E 7E 01 02 7E 03 gives packet 7E 01 02 7E and returns 5, then 03 starts the
        // next packet.
        while (pos < data.length) {
            pos = packet.addBytes(data, pos);

            if (packet.packetReady) {
                boolean packetOK = true;
                if (crcValidatePackets) {
                    packetOK = packet.validatePacket();
                }
                if (!packetOK) {
                    // The packet being filled is always the last element, so this drops exactly
                    // the one that failed.
                    packets.remove(packets.size() - 1);
                }

                packet = new DataPacket();
                packets.add(packet);
            }
        }
    }

    public void setCrcValidatePackets(boolean crcValidatePackets) {
        this.crcValidatePackets = crcValidatePackets;
    }

    public synchronized byte[] fetchPacket(boolean withoutSqn) {
        byte[] fetched = null;
        if (packets.size() != 0) {
            DataPacket first = packets.get(0);
            if (first.packetReady) {
                packets.remove(0);
                // decodedData is filled only by validatePacket, while the raw form keeps the
                // framing marks.
                fetched = withoutSqn ? first.decodedData : FrameCodec.toByteArray(first.data);
            }
        }
        return fetched;
    }

    public synchronized void clearAllPackets() {
        packets.clear();
    }

    /**
     * Represents a packet as a list of bytes.
     */
    private class DataPacket {
        private List<Byte> data = new ArrayList<>();
        private byte[] decodedData;
        private boolean hasContent = false;
        private boolean packetReady = false;
        private boolean hadEscapeMark = false;
        private int seekPosition = 0;

        private static final byte START_END_MARK = 0x7E;
        private static final byte ESCAPE_MARK = 0x7D;

        public DataPacket() {
            data.add(START_END_MARK);
        }

        /**
         * Adds bytes to packet.
         * @param frame byte array
         * @param startIndex position in byte array
         * @return position of next unused byte
         */
        private int addBytes(byte[] frame, int startIndex) {
            Assert.debug(!packetReady, TAG, "Attempt to add bytes to ready packet.");

            int i;
            for (i=startIndex; i < frame.length; i++) {
                // Leading marks are skipped until the first non-mark byte, so repeated separators
                // between frames add nothing.
                hasContent = hasContent || frame[i] != START_END_MARK;

                // A mark right after an escape byte is kept as content instead of ending the
                // packet.
                if (hasContent && frame[i] == START_END_MARK && !hadEscapeMark) {
                    data.add(START_END_MARK);
                    packetReady = true;
                    break;

                } else if (hasContent) {
                    data.add(frame[i]);
                    hadEscapeMark = frame[i] == ESCAPE_MARK;
                }
            }
            return i+1;
        }

        /**
         * Moves seek position forward and seeks packet. Advances seek position past
         * the start mark of the seeked packet, if a packet has been seeked.
         *
         * @return      seeked packet, or null, if no packet could be seeked between current
         *              seek position and end of data.
         */
        private byte[] seekNextPacket() {
            // Each call resumes from seekPosition, so successive calls try each 0x7E byte in the
            // packet as a start, beginning with the opening one.
            while (seekPosition < data.size() && data.get(seekPosition) != START_END_MARK) {
                seekPosition++;
            }

            // remaining data at least three bytes?
            if (data.size() - seekPosition <= 2) {
                return null;
            } else {
                int start = seekPosition;
                seekPosition++;
                return FrameCodec.toByteArray(data.subList(start, data.size()));
            }
        }

        private boolean validatePacket() {
            if (!packetReady) {
                return false;
            }

            byte[] seekedPacket = seekNextPacket();
            byte[] decodedPacket = new byte[0];
            boolean decoded = false;
            // Decoding is retried from later start marks until FrameCodec yields at least two
            // bytes, or until no start with three or more remaining bytes is left. A success from
            // a later start replaces data with that suffix.
            while (seekedPacket != null && decodedPacket.length < 2) {
                decodedPacket = FrameCodec.decodeFrame(seekedPacket);
                if (decodedPacket.length < 2) {
                    seekedPacket = seekNextPacket();
                    decoded = seekedPacket != null;

                }
            }

            if (decoded) {
                data = Bytes.asList(seekedPacket);
            }

            if (seekedPacket == null) {
                new StringBuilder("Bad serial frame packet. Dropping packet/bytes: ").append(FrameCodec.toHexString(FrameCodec
                        .toByteArray(data)));
            } else {
                decodedData = decodedPacket;
            }

            return seekedPacket != null;
        }
    }
}
