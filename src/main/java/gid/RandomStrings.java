/*
 * Generates random strings of the requested length from 62 digits and letters; a length of zero or
 * less gives an empty string.
 */
package gid;

import java.util.Random;

public final class RandomStrings {
    public static final byte[] alphabet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".getBytes();

    public static String randomString(int length) {
        if (length <= 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        Random rnd = new Random();
        int baseLen = alphabet.length;
        for (int idx = 0; idx < length; idx++) {
            int selected = rnd.nextInt(baseLen);
            // Each byte is an ASCII character, so the cast to char leaves it unchanged.
            builder.append((char) alphabet[selected]);
        }
        return builder.toString();
    }
}
