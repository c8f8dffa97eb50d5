// Stand-in for a transit card's secret keys (a device and its issuer; not this project's code).
// The simulated card (SimulatedCard) and the bus-card server stand-in (BusCardServer) both derive
// them from the card number, as an issuer derives a card's keys from its master keys. The
// commands follow the usual purse-load exchange: INITIALIZE FOR LOAD answers a MAC1 made with a
// session key, CREDIT FOR LOAD takes the server's MAC2 and answers a TAC. The master strings are
// made up for the stand-ins.
package standin.card;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CardKeys {

    /** Transaction type of a load, as the card's log and MACs carry it. */
    public static final int TRANS_LOAD = 0x02;

    private CardKeys() {
    }

    /** Load key of the card (16 bytes, two-key triple DES). */
    static byte[] loadKey(String cardNo) {
        return md5("standin-load-master:" + cardNo);
    }

    /** TAC key of the card (8 bytes: the two halves of its 16-byte key, XORed). */
    static byte[] tacKey(String cardNo) {
        byte[] k = md5("standin-tac-master:" + cardNo);
        byte[] out = new byte[8];
        for (int i = 0; i < 8; i++) {
            out[i] = (byte) (k[i] ^ k[i + 8]);
        }
        return out;
    }

    /** Session key of one load: the load key over random(4) | online sequence(2) | 8000. */
    public static byte[] sessionKey(String cardNo, byte[] random4, byte[] onlineSeq2) {
        byte[] k = loadKey(cardNo);
        byte[] k24 = new byte[24];
        System.arraycopy(k, 0, k24, 0, 16);
        System.arraycopy(k, 0, k24, 16, 8);
        byte[] in = concat(random4, onlineSeq2, new byte[] {(byte) 0x80, 0x00});
        return cipher("DESede", k24, in);
    }

    /** MAC1: old balance(4) | amount(4) | type(1) | terminal(6), with the session key. */
    public static byte[] mac1(String cardNo, byte[] random4, byte[] onlineSeq2, int oldBalance, int amount,
            byte[] terminal6) {
        return mac(sessionKey(cardNo, random4, onlineSeq2),
                concat(int4(oldBalance), int4(amount), new byte[] {TRANS_LOAD}, terminal6));
    }

    /** MAC2: amount(4) | type(1) | terminal(6) | date(4) | time(3), with the session key. */
    public static byte[] mac2(String cardNo, byte[] random4, byte[] onlineSeq2, int amount, byte[] terminal6,
            byte[] date4, byte[] time3) {
        return mac(sessionKey(cardNo, random4, onlineSeq2),
                concat(int4(amount), new byte[] {TRANS_LOAD}, terminal6, date4, time3));
    }

    /** TAC: new balance(4) | online sequence(2) | amount(4) | type(1) | terminal(6) | date(4) | time(3). */
    public static byte[] tac(String cardNo, int newBalance, byte[] onlineSeq2, int amount, byte[] terminal6,
            byte[] date4, byte[] time3) {
        return mac(tacKey(cardNo), concat(int4(newBalance), onlineSeq2, int4(amount), new byte[] {TRANS_LOAD},
                terminal6, date4, time3));
    }

    /** DES CBC-MAC with zero IV and 80 00.. padding; the first 4 bytes. */
    static byte[] mac(byte[] key8, byte[] data) {
        int n = (data.length / 8 + 1) * 8;
        byte[] padded = new byte[n];
        System.arraycopy(data, 0, padded, 0, data.length);
        padded[data.length] = (byte) 0x80;
        byte[] block = new byte[8];
        for (int off = 0; off < n; off += 8) {
            for (int i = 0; i < 8; i++) {
                block[i] ^= padded[off + i];
            }
            block = cipher("DES", key8, block);
        }
        byte[] out = new byte[4];
        System.arraycopy(block, 0, out, 0, 4);
        return out;
    }

    public static byte[] int4(int v) {
        return new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    public static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) {
            n += p.length;
        }
        byte[] out = new byte[n];
        int off = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, off, p.length);
            off += p.length;
        }
        return out;
    }

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }

    /** Null when the text is not whole bytes of hexadecimal digits. */
    public static byte[] unhex(String s) {
        if (s == null) {
            return null;
        }
        s = s.replace(" ", "");
        if (s.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    private static byte[] md5(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] cipher(String alg, byte[] key, byte[] data) {
        try {
            Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg));
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
