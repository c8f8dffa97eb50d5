// Stand-in for the wallet's crypto library (not this project's code): the key table and the rules
// of its keyed MD5 / SHA-1 and DES. These keys are made up for the stand-ins; stubs/native/nfcsec.c
// holds the same table and follows the same rules, and the server stand-in uses this class.
//
// Rules (an index is taken modulo 16, so -1 is 15):
//   MD5/SHA-1 with index i:  digest of the UTF-8 bytes of  data + "&key=" + MD5_SALTS[i]
//   MD5/SHA-1 with key k:    digest of  data + "&key=" + k,  or of data alone when k is empty
//   digests are answered as hexadecimal, upper case (32 / 40 characters).
//   DES with index i:        DES/ECB/PKCS5Padding, the key being the 8 ASCII bytes of DES_KEYS[i];
//   DES with key k:          the key being the first 8 bytes of k, padded with zero bytes;
//   encrypting turns the UTF-8 bytes of the text into upper-case hexadecimal text;
//   decrypting takes that hexadecimal text (either case) back to the plain bytes.
package tencent.com.cftutils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class KeyTable {

    public static final String[] DES_KEYS = {
            "M0XvqZjx", "TW3xvboS", "Rt5Mh3dA", "wVtRMflh", "bmuaptt0", "Azn0DNRU", "QxA71p2T", "d8VKqxry",
            "o1nIj7BR", "d03Q2ybv", "097SHzxg", "QA6TCvY4", "dhKMlRdZ", "Q9QsTXUu", "SnH6av1I", "b8pp1xxX"};

    public static final String[] MD5_SALTS = {
            "HU0BScJXj675eVq3", "0XYqaNUDqN9Nifp2", "8uwCDydesokF5NSA", "llsNdV40J599dTCZ",
            "WZYvRSZeyx4Ag8Ss", "axTmknuj64AX6VM2", "ewMuBY6rfNcAKEIO", "UttYpATIk27f4t3t",
            "GolUByxRmXBYQ0DV", "bpag1xYKiuMw7TpH", "D8BHbNdZU0NYJ2gC", "lNbc7Hrd0APsmYaU",
            "SRCsllZq3ZycZOkN", "8gaW18vjsgJ0Wu8F", "xTwXqxni7z9KwRkN", "r4aE28uz5eRTpPWz"};

    private KeyTable() {
    }

    public static int index(int i) {
        return ((i % 16) + 16) % 16;
    }

    public static String md5(int index, String data) {
        return digest("MD5", data + "&key=" + MD5_SALTS[index(index)]);
    }

    public static String md5(String key, String data) {
        return digest("MD5", key == null || key.isEmpty() ? data : data + "&key=" + key);
    }

    public static String sha1(int index, String data) {
        return digest("SHA-1", data + "&key=" + MD5_SALTS[index(index)]);
    }

    public static String sha1(String key, String data) {
        return digest("SHA-1", key == null || key.isEmpty() ? data : data + "&key=" + key);
    }

    public static byte[] desKey(int index) {
        return DES_KEYS[index(index)].getBytes(StandardCharsets.US_ASCII);
    }

    public static byte[] desKey(byte[] key) {
        return Arrays.copyOf(key, 8);
    }

    /** Encrypts the UTF-8 bytes of the text; null on failure. */
    public static String desEncrypt(int index, String text) {
        byte[] out = des(desKey(index), text.getBytes(StandardCharsets.UTF_8), Cipher.ENCRYPT_MODE);
        return out != null ? toHex(out) : null;
    }

    /** Decrypts hexadecimal text to the plain UTF-8 text; null when it is no such text. */
    public static String desDecrypt(int index, String hex) {
        byte[] out = desDecryptBytes(index, hex);
        return out != null ? new String(out, StandardCharsets.UTF_8) : null;
    }

    public static byte[] desDecryptBytes(int index, String hex) {
        byte[] in = fromHex(hex);
        return in != null ? des(desKey(index), in, Cipher.DECRYPT_MODE) : null;
    }

    public static byte[] des(byte[] key8, byte[] data, int cipherMode) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(cipherMode, new SecretKeySpec(key8, "DES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    public static String digest(String algorithm, String data) {
        try {
            return toHex(MessageDigest.getInstance(algorithm).digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        char[] digits = "0123456789ABCDEF".toCharArray();
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = digits[(bytes[i] >> 4) & 0xf];
            out[2 * i + 1] = digits[bytes[i] & 0xf];
        }
        return new String(out);
    }

    /** Null when the text is not an even number of hexadecimal digits. */
    public static byte[] fromHex(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
