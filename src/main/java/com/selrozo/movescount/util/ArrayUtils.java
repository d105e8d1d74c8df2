/*
 * Static helpers for arrays: joining generic arrays into a new array, membership tests (exact,
 * case-insensitive and by prefix), and rendering byte or string arrays as text. Each joined array
 * takes its runtime component type from the first input array. The three byte formatters share one
 * layout: each byte is formatted, then a newline follows every lineSize bytes, or else a space
 * follows every groupSize bytes except after the last byte. MathUtils.mod decides where those
 * boundaries fall, and group or line sizes outside 1..128 fall back to defaults.
 */
package com.selrozo.movescount.util;

import java.lang.reflect.Array;

public class ArrayUtils {
    /**
     * The result has length array1.length + array2.length, with array1's elements first. Its
     * component type comes from array1, so an element of array2 that cannot be stored in that type
     * makes arraycopy throw ArrayStoreException.
     */
    public static <T> T[] arrayConcat2(T[] array1, T[] array2) {
        int array1_len = array1.length;
        int array2_len = array2.length;

        // Array.newInstance creates an array of the real runtime type, such as String[], rather
        // than Object[], so the unchecked cast holds.
        T[] mergedArray = (T[])Array.newInstance(array1.getClass().getComponentType(), array1_len + array2_len);

        System.arraycopy(array1, 0, mergedArray, 0, array1_len);
        System.arraycopy(array2, 0, mergedArray, array1_len, array2_len);

        return mergedArray;
    }

    /**
     * Needs at least two arrays; a null or single argument throws IllegalArgumentException.
     * Example: {a,b}, {c}, {} gives a merged length of 3.
     */
    public static <T> T[] arrayConcat(T[]... arrays) throws IllegalArgumentException {

        if (arrays == null || arrays.length < 2) {
            throw new IllegalArgumentException("Too few input array parameters.");
        }

        int merged_len = 0;
        for (T[] array : arrays) {
            merged_len += array.length;
        }

        T[] mergedArray = (T[])Array.newInstance(arrays[0].getClass().getComponentType(), merged_len);

        int arr_add_index = 0;

        // arr_add_index is the running write offset; for lengths 2, 1 and 0 the copies start at 0,
        // 2 and 3.
        for (int i = 0; i < arrays.length; i++) {
            System.arraycopy(arrays[i], 0, mergedArray, arr_add_index, arrays[i].length);
            arr_add_index += arrays[i].length;
        }

        return mergedArray;
    }

    /**
     * Returns true at the first element whose equals matches strMatch. A null strMatch, a null
     * array or an empty array gives false, and a null element throws NullPointerException because
     * equals is called on the element.
     */
    public static <T> boolean matchInArray(T strMatch, T[] arrToMatch) {
        boolean ret = false;
        if (strMatch != null && arrToMatch != null && arrToMatch.length > 0) {
            for (T tMatch : arrToMatch ) {
                if (tMatch.equals(strMatch)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * An empty strMatch gives false even when the array contains "".
     */
    public static boolean matchInArrayIgnoreCase(String strMatch, String[] arrToMatch) {
        boolean ret = false;
        if (strMatch != null && arrToMatch != null && strMatch.length() != 0 && arrToMatch.length != 0) {
            for (String tMatch : arrToMatch ) {
                if (tMatch.equalsIgnoreCase(strMatch)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Only strMatch is lowercased, and the entries are used as written, so "Running" matches the
     * prefix "run" but not "Run".
     */
    public static boolean startsMatchInStringArray(String strMatch, String[] arrToMatch) {
        boolean ret = false;
        if (strMatch != null && arrToMatch != null && strMatch.length() != 0 && arrToMatch.length != 0) {
            for (String tMatch : arrToMatch ) {
                if (strMatch.toLowerCase().startsWith(tMatch)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    public static String byteArrayToHexString(byte[] inBytes) {
        // The empty format selects the default hex format, with spaces after every byte and a
        // newline after every 32 bytes.
        return byteArrayToHexString(inBytes, "", 1, 32);
    }

    public static String byteArrayToHexString(byte[] inBytes, String msgFmt, int groupSize, int lineSize) {
        String bytesAsHex = "";
        if (msgFmt == null || "".equals(msgFmt)) {
            msgFmt = "      %1$02x";
        }
        if (groupSize <= 0 || groupSize > 128) {
            groupSize = 8;
        }
        if (lineSize <= 0 || lineSize > 128) {
            lineSize = 64;
        }

        // a counts bytes emitted so far (1-based), so the mod checks run after the a-th byte.
        // Example: with 3 bytes, groupSize 1 and lineSize 2, a newline follows byte 2, a space
        // follows byte 1 and nothing follows byte 3.
        for(int a = 1; a < inBytes.length+1; ++a) {
            // Masking yields an int in 0..255, so byte -1 prints as ff rather than ffffffff.
            bytesAsHex += String.format(msgFmt, inBytes[a-1] & 0xFF);
            if (MathUtils.mod(a, lineSize) == 0) {
                bytesAsHex += "\n";
            }
            else if (MathUtils.mod(a, groupSize) == 0 && a != inBytes.length) {    // add space after groupSize bytes were added except for the last group
                bytesAsHex += " ";
            }
        }

        return bytesAsHex;
    }

    /**
     * A null or empty array gives "{}"; otherwise the result looks like "{a, b}", and null
     * elements appear as "null".
     */
    public static String stringArrayToString(String[] sArray) {

        String resultString = "";
        if (sArray != null && sArray.length != 0) {

            resultString = "{";
            for (int i = 0; i < sArray.length; i++) {
                resultString += sArray[i];
                if (i != sArray.length-1)
                    resultString += ", ";
            }
            resultString += "}";
        }
        else {
            resultString = "{}";
        }
        return resultString;
    }

    public static String byteArrayToString(byte[] bArray) {
        // Writes signed decimal values, each followed by a space, so {1, -1} gives "1 -1 ". A null
        // array throws NullPointerException.
        StringBuilder sb = new StringBuilder(bArray.length * 2);
        for(byte b: bArray)
            sb.append(b).append(" ");
        return sb.toString();
    }

    public static String byteArrayToBinString(byte[] inBytes) {
        // Defaults to spaces after every byte and a newline every 16 bytes.
        return byteArrayToBinString(inBytes, "", 1, 16);
    }

    public static String byteArrayToBinString(byte[] inBytes, String msgFmt, int groupSize, int lineSize) {
        String bytesAsHex = "";
        if (msgFmt == null || "".equals(msgFmt)) {
            msgFmt = "%1$1d";
        }
        if (groupSize <= 0 || groupSize > 128) {
            groupSize = 1;
        }
        if (lineSize <= 0 || lineSize > 128) {
            lineSize = 64;
        }

        for(int a = 1; a < inBytes.length+1; ++a) {

            // Emits the 8 bits from most to least significant; 5 gives 00000101. The shift
            // sign-extends, but & 1 keeps only bit i, so -1 gives 11111111.
            for(int i = 7; i >= 0; --i) {
                bytesAsHex += String.format(msgFmt, (inBytes[a-1] >> i) & 1);
            }

            if (MathUtils.mod(a, lineSize) == 0) {
                bytesAsHex += "\n";
            }
            else if (MathUtils.mod(a, groupSize) == 0 && a != inBytes.length) {    // add space after groupSize bytes were added except for the last group
                bytesAsHex += " ";
            }
        }

        return bytesAsHex;
    }

    public static String byteArrayToDecString(byte[] inBytes) {
        return byteArrayToDecString(inBytes, "", 1, 32);
    }

    /**
     * Formats the signed value with %s and no masking, so byte -1 prints as "-1"; the defaults are
     * groupSize 8 and lineSize 64.
     */
    public static String byteArrayToDecString(byte[] inBytes, String msgFmt, int groupSize, int lineSize) {
        String bytesAsHex = "";
        if (msgFmt == null || "".equals(msgFmt)) {
            msgFmt = "%1$1s";
        }
        if (groupSize <= 0 || groupSize > 128) {
            groupSize = 8;
        }
        if (lineSize <= 0 || lineSize > 128) {
            lineSize = 64;
        }

        for(int a = 1; a < inBytes.length+1; ++a) {
            bytesAsHex += String.format(msgFmt, inBytes[a-1]);
            if (MathUtils.mod(a, lineSize) == 0) {
                bytesAsHex += "\n";
            }
            else if (MathUtils.mod(a, groupSize) == 0 && a != inBytes.length) {    // add space after groupSize bytes were added except for the last group
                bytesAsHex += " ";
            }
        }

        return bytesAsHex;
    }
}
