package crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with the server's public key (Base64 of its X.509 encoding): PKCS#1 encryption and
 * SHA256withRSA signatures.
 */
public final class RsaUtils {

    public static PublicKey publicKey(String base64) throws Exception {
        // Bad Base64 makes decode throw, which reaches callers of publicKey and encrypt.
        byte[] encoded = Base64.decode(base64, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    public static byte[] encrypt(String publicKey, byte[] data) throws Exception {
        // PKCS#1 padding takes 11 bytes: a 2048-bit key encrypts at most 256 − 11 = 245 bytes.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey(publicKey));
        return cipher.doFinal(data);
    }

    /**
     * False on a bad key or signature as well as on a signature that does not match.
     */
    public static boolean verify(byte[] data, byte[] sign, String publicKey) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            // The key is parsed again on every call.
            signature.initVerify(publicKey(publicKey));
            signature.update(data);
            return signature.verify(sign);
        } catch (Exception e) {
            return false;
        }
    }
}
