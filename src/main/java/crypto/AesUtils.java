package crypto;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with a random 12-byte IV written in front of the cipher text.
 */
public final class AesUtils {
    static final int IV_LEN = 12;

    /**
     * A fresh 128-bit key as 32 hex characters.
     */
    public static String randomKey() {
        // 16 bytes is 128 bits, which prints as 32 hex characters.
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        StringBuilder hex = new StringBuilder();
        for (byte b : key) {
            // A byte of -1 prints as ff.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * Returns IV followed by the cipher text, or null on failure.
     */
    public static byte[] encrypt(byte[] key, byte[] data) {
        try {
            byte[] iv = new byte[IV_LEN];
            // A fresh IV on every call, since a GCM IV must not repeat under one key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            // doFinal appends the 16-byte tag: 5 bytes of data give 12 + 5 + 16 = 33 bytes out.
            byte[] body = cipher.doFinal(data);
            byte[] out = new byte[IV_LEN + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LEN);
            System.arraycopy(body, 0, out, IV_LEN, body.length);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null when the data is too short, the key is wrong or the data was altered.
     */
    public static byte[] decrypt(byte[] key, byte[] data) {
        // Twelve bytes or fewer hold no cipher text. Anything shorter than 28 bytes also fails the
        // tag check below.
        if (data == null || data.length <= IV_LEN) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV is read from the first 12 bytes.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, data, 0, IV_LEN));
            return cipher.doFinal(data, IV_LEN, data.length - IV_LEN);
        } catch (Exception e) {
            return null;
        }
    }
}
