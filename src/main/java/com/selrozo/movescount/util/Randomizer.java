package com.selrozo.movescount.util;

import java.util.Random;

/**
 * Random strings for generated names, such as cache file names.
 */
public class Randomizer {

    private static final char[] CHARACTERS = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

    private final Random random;

    public Randomizer(Random random) {
        this.random = random;
    }

    /** A string of the given length of lowercase letters and digits, safe for file names. */
    public String getRandomString(int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = CHARACTERS[random.nextInt(CHARACTERS.length)];
        }
        return new String(chars);
    }
}
