package util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes the JSON receipt list sent as "iapReceipt" as Base64 of its UTF-8 bytes.
 */
public class ParamEncoder {
    public static String encode(String json) {
        // A null json throws NullPointerException; output uses the standard alphabet with padding.
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }
}
