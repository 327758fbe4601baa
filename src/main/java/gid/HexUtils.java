package gid;

public final class HexUtils {

    /**
     * Decodes a hex string ("0aff" gives {10, -1}); an odd length or a non-hex character gives an
     * empty array.
     */
    public static byte[] decode(String hex) {
        // A null input also gives an empty array.
        if (hex == null || hex.length() % 2 != 0) {
            return new byte[0];
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return new byte[0];
            }
            // Each digit pair makes one byte: "ff" gives 15 << 4 | 15 = 255, which is stored as
            // -1.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
