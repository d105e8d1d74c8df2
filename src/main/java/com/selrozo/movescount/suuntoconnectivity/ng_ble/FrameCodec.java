/*
 * Wraps a byte payload into a flag-delimited frame and unwraps it again. encodeFrame puts 0x7e at
 * both ends and escapes any 0x7e or 0x7d inside as 0x7d followed by the byte XOR 0x20. It then
 * appends a 4-byte little-endian checksum from computeCrc, escaped the same way. decodeFrame
 * undoes the escaping, checks that checksum against one computed over the payload, and returns the
 * payload or an empty array. The remaining static helpers convert between hex strings, lists and
 * arrays, and the UUID constants name the GATT service and characteristics that NgWatch looks up.
 */
package com.selrozo.movescount.suuntoconnectivity.ng_ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class FrameCodec{
    protected static Object lock = new Object();
    protected static Queue<BluetoothGattDescriptor> descriptorQueue = new ConcurrentLinkedQueue<>();
    protected static Queue<BluetoothGattCharacteristic> characteristicQueue = new ConcurrentLinkedQueue<>();
    protected static Queue<Object> responseQueue = new ConcurrentLinkedQueue<>();

    public static final UUID CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final UUID SERVICE_UUID = UUID.fromString("98ae7120-e62e-11e3-badd-0002a5d5c51b");
    public static final UUID TX_UUID = UUID.fromString("d0fd6b80-e62e-11e3-a2e9-0002a5d5c51b");
    public static final UUID RX_UUID = UUID.fromString("c6339440-e62e-11e3-a5b3-0002a5d5c51b");
    /**
     * Holds the same value as TX_UUID, so both constants name one characteristic.
     */
    public static final UUID INDICATE_UUID = UUID.fromString("d0fd6b80-e62e-11e3-a2e9-0002a5d5c51b");

    public static final UUID SELROZO_SERVICE_UUID = UUID.fromString("61353090-8231-49cc-b57a-886370740041");
    public static final UUID WRITE_CHAR_UUID = UUID.fromString("17816557-5652-417f-909f-3aee61e5fa85");
    public static final UUID OTA_UUID = UUID.fromString("34802252-7185-4d5d-b431-630e7050e8f0");
    /**
     * Holds the same value as OTA_UUID; NgWatch finds the characteristic it reads notifications
     * from with this constant.
     */
    public static final UUID NOTIFY_CHAR_UUID = UUID.fromString("34802252-7185-4d5d-b431-630e7050e8f0");

    /**
     * The checksum covers only the unescaped input, never flags or escape bytes. Example: input
     * {0x01, 0x7e} gives 0x7e, 0x01, 0x7d, 0x5e, then the four checksum bytes, then 0x7e. An empty
     * input still yields two flags around four checksum bytes.
     */
    public static byte[] encodeFrame(byte[] input) {

        List<Byte> encodedByteList = new ArrayList<>();
        encodedByteList.add((byte) 0x7e); //startbyte

        for (int i = 0; i < input.length; i++) {
            byte data = input[i];
            if ((data == (byte)0x7e) || (data == (byte)0x7d)) {
                encodedByteList.add((byte) 0x7d);
                data = (byte)(data ^ 0x20);
            }
            encodedByteList.add(data);
        }

        //CRC 4 bytes uint32 little-endian
        long crcInt = computeCrc(input, input.length) & 0xFFFFFFFFL;
        // Lowest byte first: index 0 holds bits 0-7 and index 3 holds bits 24-31, the order
        // decodeFrame compares against.
        byte[] crcBytes = new byte[4];
        crcBytes[3] = (byte) ((crcInt >> 24) & 0xFF);
        crcBytes[2] = (byte) ((crcInt >> 16) & 0xFF);
        crcBytes[1] = (byte) ((crcInt >> 8) & 0xFF);
        crcBytes[0] = (byte) ((crcInt >> 0) & 0xFF);

        // Checksum bytes are escaped like the payload because any of them can equal a flag or
        // escape value.
        for (int i = 0; i < crcBytes.length; i++) {
            byte data = crcBytes[i];
            if ((data == (byte)0x7e) || (data == (byte)0x7d)) {
                encodedByteList.add((byte)0x7d);
                data = (byte)(data ^ 0x20);
            }
            encodedByteList.add(data);
        }
        encodedByteList.add((byte)0x7e); //endbyte
        byte[] targetArray = toByteArray(encodedByteList);
        return targetArray;
    }

    /**
     * The frame must start at index 0 with 0x7e; bytes after the closing 0x7e are ignored. An
     * empty array comes back for input shorter than 2 bytes, a missing flag, 0x7d followed by a
     * flag or another 0x7d, no payload beyond the 4 checksum bytes, or a checksum mismatch.
     */
    public static byte[] decodeFrame(byte[] input) {
        byte[] decodedFrame = new byte[0];
        List<Byte> decodedList = new ArrayList<>();
        boolean escapeCode = false;
        int index = 0;

        if (input.length < 2 || input[0] != 0x7e) {
            return decodedFrame;
        }
        index++;
        while (index < input.length) {
            byte data = input[index];
            if (escapeCode) {
                escapeCode = false;
                if ((data == (byte)0x7e) || (data == (byte)0x7d)) {
                    //illegal character
                    //shouldn't occur
                    return decodedFrame;
                }
                // Example: 0x7d 0x5e restores 0x7e, and 0x7d 0x5d restores 0x7d.
                data = (byte)(data ^ 0x20);
                decodedList.add(data);
                index++;
                continue;
            }

            // Breaking here leaves index below input.length, which is how the check after the loop
            // tells a complete frame from a cut-off one.
            if (data == (byte)0x7e) {
                break;
            }

            if (data == (byte)0x7d) {
                escapeCode = true;
                index++;
                continue;
            }

            decodedList.add(data);
            index++;
        }

        //no end byte
        if (index >= input.length) {
            return decodedFrame;
        }

        // More than 4 bytes means at least one payload byte ahead of the checksum; exactly 4
        // returns empty just like an error.
        if (decodedList.size() > 4) {

            byte[] calculatedCrc = new byte[4];
            byte[] receivedCrc = new byte[4];
            byte[] decodedArray = toByteArray(decodedList);
            // The checksum runs over everything except the last 4 bytes, which hold the received
            // checksum in little-endian order.
            long crcInt = computeCrc(decodedArray, decodedArray.length - 4);
            calculatedCrc[3] = (byte)((crcInt >> 24) & 0xFF);
            calculatedCrc[2] = (byte)((crcInt >> 16) & 0xFF);
            calculatedCrc[1] = (byte)((crcInt >> 8) & 0xFF);
            calculatedCrc[0] = (byte)((crcInt >> 0) & 0xFF);

            receivedCrc[0] = decodedArray[decodedArray.length-4];
            receivedCrc[1] = decodedArray[decodedArray.length-3];
            receivedCrc[2] = decodedArray[decodedArray.length-2];
            receivedCrc[3] = decodedArray[decodedArray.length-1];

            if (!(calculatedCrc[0] == receivedCrc[0] &&
                    calculatedCrc[1] == receivedCrc[1] &&
                    calculatedCrc[2] == receivedCrc[2] &&
                    calculatedCrc[3] == receivedCrc[3])) {

                //Crc error
                String.format(Locale.getDefault(), "XXX sfDecode: CRC Error in the read packet. calculated Crc: %s, received Crc: %s", toHexString(calculatedCrc), toHexString(receivedCrc));
                return decodedFrame;
            }
            // Removes the checksum bytes from the list so only the payload is returned.
            List<Byte> subList = decodedList.subList(decodedList.size() - 4, decodedList.size() + 0);
            subList.clear();
            byte[] targetArray = toByteArray(decodedList);
            return targetArray;
        } else {
            return decodedFrame;
        }
    }

    protected final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Converts a byte array to a hexadecimal string representation.
     * <p/>
     * <p>
     * Each byte is converted into two hex characters.
     * </p>
     *
     * @param array
     *            The byte array.
     * @return The hex string.
     */
    public static String toHexString(final byte[] array) {
        // A null array yields the text "null" instead of throwing.
        String hexString = "null";

        if (array != null) {
            final char[] hexChars = new char[array.length * 2];

            for (int i = 0; i < array.length; i++) {
                // The & 0xFF turns a signed byte such as -1 into 255, so {0x0A, (byte) 0xFF} gives
                // "0AFF".
                final int value = array[i] & 0xFF;

                hexChars[i * 2] = HEX_DIGITS[value >>> 4];
                hexChars[i * 2 + 1] = HEX_DIGITS[value & 0x0F];
            }

            hexString = new String(hexChars);
        }

        return hexString;
    }

    /**
     * Converts a hexadecimal string representation to a byte array.
     * <p/>
     * <p>
     * Each two hex characters are converted into one byte.
     * </p>
     *
     * @param s
     *            The HEX string.
     * @return The byte array.
     */

    public static byte[] fromHexString(String s) {
        // Expects an even number of hex digits, upper or lower case. Example: "7E" gives (7 << 4)
        // + 14 = 126, that is 0x7e.
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }


    public static String[] toStringArray(List<String> list) {
        String[] stringArray = new String[list.size()];
        Iterator<String> iterator = list.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            stringArray[i++] = iterator.next();
        }
        return stringArray;
    }


    /**
     * Unboxes in list order; encodeFrame and decodeFrame use it to turn their working lists into
     * returned arrays.
     */
    public static byte[] toByteArray(List<Byte> list) {
        byte[] byteArray = new byte[list.size()];
        int i = 0;
        for (byte b : list) {
            byteArray[i++] = b;
        }
        return byteArray;
    }


    /**
     * offset works as a count: only data[0] to data[offset - 1] are processed, which lets
     * decodeFrame leave out the trailing checksum. Starting from 0 with no final XOR, each byte is
     * folded in as two 4-bit steps, low nibble first; each step XORs the crc's low 4 bits with the
     * nibble, uses that as a table index, and XORs the entry into the crc shifted right by 4.
     */
    private static long computeCrc(byte[] data, int offset) {

        //crc table
        long[] crcTable = { 0x4DBDF21CL, 0x500AE278L, 0x76D3D2D4L, 0x6B64C2B0L, 0x3B61B38CL, 0x26D6A3E8L, 0x000F9344L, 0x1DB88320L,
                0xA005713CL, 0xBDB26158L, 0x9B6B51F4L, 0x86DC4190L, 0xD6D930ACL, 0xCB6E20C8L, 0xEDB71064L, 0xF0000000L };
        long crc = 0;

        int nibble;

        for (int i = 0; i < offset; i++) {
            nibble = (int)(((crc & 0xFFFFFFFFL) ^ (data[i] >> 0)) & 0xF);
            crc = ((crcTable[nibble] & 0xFFFFFFFFL) ^ ((crc & 0xFFFFFFFFL) >> 4));
            // Arithmetic shift of a negative byte sets high bits, but & 0xF keeps only bits 4-7 of
            // the original byte.
            nibble = (int)(((crc & 0xFFFFFFFFL) ^ (data[i] >> 4)) & 0xF);
            crc = ((crcTable[nibble] & 0xFFFFFFFFL) ^ ((crc & 0xFFFFFFFFL) >> 4));
        }

        // The masks keep the value within 32 unsigned bits inside the long.
        return crc & 0xFFFFFFFFL;
    }
}
