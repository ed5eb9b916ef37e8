package br.com.dranomex.newland.newlandserviceapp;

/**
 * Static hex helpers. The private constructor throws, so the class cannot be instantiated, even
 * through reflection.
 */
public class ISOUtils {

    public static final String[] hexStrings = new String[256];

    static {
        // Lookup table: the index is the unsigned byte value and the entry is its two upper-case
        // hex digits, e.g. 0xAF -> "AF".
        for (int i = 0; i < 256; i++) {
            StringBuilder d = new StringBuilder(2);
            byte b = (byte) i;
            d.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
                    .append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
            hexStrings[i] = d.toString();
        }
    }

    private ISOUtils() {
        throw new AssertionError();
    }

    /**
     * Converts data to an upper case hex string
     *
     * @param data data to be converted
     * @return hex string
     */
    public static String hexString(byte[] data) {
        StringBuilder d = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Mask to 0..255 because Java bytes are signed; -1 would otherwise be an out-of-bounds
            // index.
            d.append(hexStrings[b & 0xFF]);
        }
        return d.toString();
    }

    /**
     * Gives lower-case, space-separated pairs with a trailing space, e.g. {0x0A, 0xFF} with length
     * 2 -> "0a ff ". length must not exceed byteArray.length.
     */
    public static String hexString(byte[] byteArray, int length) {
        if (byteArray == null || byteArray.length < 1) {
            throw new IllegalArgumentException("this byteArray must not be null or empty");
        }

        final StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Integer.toHexString drops leading zeros, so values below 0x10 need an explicit "0".
            if ((byteArray[i] & 0xFF) < 0x10)
                hexString.append("0");
            hexString.append(Integer.toHexString(byteArray[i] & 0xFF));
            hexString.append(" ");
        }
        return hexString.toString().toLowerCase();
    }

    /**
     * Hex string to byte data, an odd length is padded with a leading zero
     *
     * @param data hex string
     * @return byte array
     */
    public static byte[] hex2byte(String data) {
        // An odd length gets a leading zero, e.g. "ABC" -> "0ABC" -> {0x0A, 0xBC}.
        int i = data.length() / 2;
        if (data.length() % 2 == 0) {
            return hex2byte(data.getBytes(), 0, i);
        } else {
            i++;
            data = "0" + data;
            return hex2byte(data.getBytes(), 0, i);
        }
    }

    /**
     * hex format to byte data
     *
     * @param src src
     * @param start start position
     * @param size number of bytes to produce
     * @return byte data
     */
    public static byte[] hex2byte(byte[] src, int start, int size) {
        byte[] result = new byte[size];
        for (int i = 0; i < size * 2; i++) {
            // Even positions fill the high nibble and odd positions the low one. OR-ing works
            // because a new array starts zeroed.
            int pos = i % 2 == 1 ? 0 : 4;
            result[i >> 1] |= Character.digit((char) src[start + i], 16) << pos;
        }
        return result;
    }
}
