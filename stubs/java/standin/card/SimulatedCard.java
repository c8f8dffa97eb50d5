// Stand-in for a city transit card (a device; not this project's code): a contactless purse card
// read from a card file, answering the APDUs that the bus-card server stand-in's city
// configuration names (SELECT, READ BINARY of the issuer file EF15, GET BALANCE, READ RECORD of
// the transaction log SFI 0x18) and the load commands the server's load steps send
// (INITIALIZE FOR LOAD, CREDIT FOR LOAD), so that its balance grows and a load record is logged.
//
// Card file (Java properties, UTF-8):
//   city=2150                    city code as the card stores it (4 digits, EF15 bytes 0-1)
//   card_no=2150000012345678     card face number (16 digits, EF15 bytes 12-19)
//   balance=1250                 purse balance in fen
//   uid=04A2153C6B1180           tag id, hex (optional; made from the card number)
//   ats=78807002                 historical bytes, hex (optional)
//   online_seq=3                 load counter (optional, default 0)
//   valid_from=20200101  valid_to=20351231   (optional)
//   record.1=20240518 174210 purchase 200 215000000101
//                                transaction log, newest first: date time type amount(fen)
//                                terminal(12 hex); type is load, purchase or compound
package standin.card;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class SimulatedCard {

    /** File id of the purse application (ADF), as the configuration selects it. */
    public static final String ADF_FID = "1001";

    private static final int SFI_ISSUER = 0x15;
    private static final int SFI_LOG = 0x18;
    private static final int MAX_RECORDS = 10;

    private final String cityCode;
    private final String cardNo;
    private final byte[] uid;
    private final byte[] historicalBytes;
    private final String validFrom;
    private final String validTo;
    private int balance;
    private int onlineSeq;
    /** 23-byte log records, newest first. */
    private final List<byte[]> records = new ArrayList<byte[]>();

    private boolean adfSelected;
    private PendingLoad pending;
    private final SecureRandom random = new SecureRandom();

    private static class PendingLoad {
        int amount;
        byte[] terminal;
        byte[] random;
        byte[] seq;
    }

    public SimulatedCard(Properties p) {
        cityCode = digits(p.getProperty("city", "2150"), 4);
        cardNo = digits(p.getProperty("card_no", "2150000000000001"), 16);
        balance = Integer.parseInt(p.getProperty("balance", "0").trim());
        onlineSeq = Integer.parseInt(p.getProperty("online_seq", "0").trim());
        validFrom = digits(p.getProperty("valid_from", "20200101"), 8);
        validTo = digits(p.getProperty("valid_to", "20351231"), 8);
        String u = p.getProperty("uid");
        uid = u != null ? CardKeys.unhex(u.trim()) : CardKeys.unhex("04" + cardNo.substring(4, 16));
        String a = p.getProperty("ats");
        historicalBytes = a != null ? CardKeys.unhex(a.trim()) : CardKeys.unhex("78807002");
        for (int i = 1; i <= MAX_RECORDS; i++) {
            String r = p.getProperty("record." + i);
            if (r != null && !r.trim().isEmpty()) {
                records.add(parseRecord(i, r.trim()));
            }
        }
    }

    /** Reads a card file (see the top of this file). */
    public static SimulatedCard fromFile(String path) throws IOException {
        try (InputStream in = Files.newInputStream(Paths.get(path));
                Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Properties p = new Properties();
            p.load(r);
            return new SimulatedCard(p);
        }
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCardNo() {
        return cardNo;
    }

    public synchronized int getBalance() {
        return balance;
    }

    public byte[] getUid() {
        return uid.clone();
    }

    public byte[] getHistoricalBytes() {
        return historicalBytes.clone();
    }

    /** The card enters the field: no application is selected and no load is pending. */
    public synchronized void powerUp() {
        adfSelected = false;
        pending = null;
    }

    /** Answers one command APDU with its response (data, then SW1 SW2). */
    public synchronized byte[] transceive(byte[] apdu) {
        if (apdu == null || apdu.length < 4) {
            return sw(0x6700);
        }
        int cla = apdu[0] & 0xff;
        int ins = apdu[1] & 0xff;
        int p1 = apdu[2] & 0xff;
        int p2 = apdu[3] & 0xff;
        byte[] data = new byte[0];
        if (apdu.length > 5) {
            int lc = apdu[4] & 0xff;
            if (apdu.length < 5 + lc) {
                return sw(0x6700);
            }
            data = Arrays.copyOfRange(apdu, 5, 5 + lc);
        }
        if (cla == 0x00 && ins == 0xA4) {
            return select(p1, data);
        }
        if (!adfSelected) {
            return sw(0x6985);
        }
        if (cla == 0x00 && ins == 0xB0) {
            return readBinary(p1, p2, apdu.length == 5 ? apdu[4] & 0xff : 0);
        }
        if (cla == 0x00 && ins == 0xB2) {
            return readRecord(p1, p2);
        }
        if (cla == 0x80 && ins == 0x5C) {
            return p2 == 0x02 ? ok(CardKeys.int4(balance)) : sw(0x6A86);
        }
        if (cla == 0x80 && ins == 0x50) {
            return initializeForLoad(p1, p2, data);
        }
        if (cla == 0x80 && ins == 0x52) {
            return creditForLoad(data);
        }
        return sw(cla == 0x00 || cla == 0x80 ? 0x6D00 : 0x6E00);
    }

    private byte[] select(int p1, byte[] data) {
        String id = CardKeys.hex(data);
        if (p1 == 0x00 && "3F00".equals(id)) {
            adfSelected = false;
            return sw(0x9000);
        }
        if ((p1 == 0x00 && ADF_FID.equals(id)) || (p1 == 0x04 && id.equals(aid()))) {
            adfSelected = true;
            pending = null;
            // FCI: the application name
            return ok(CardKeys.concat(new byte[] {0x6F, (byte) (data.length + 2), (byte) 0x84, (byte) data.length},
                    data));
        }
        return sw(0x6A82);
    }

    /** Application name of the purse, for a SELECT by name. */
    public String aid() {
        return "F0000000" + cityCode + "0101";
    }

    private byte[] readBinary(int p1, int p2, int le) {
        if ((p1 & 0x80) == 0 || (p1 & 0x1f) != SFI_ISSUER) {
            return sw(0x6A82);
        }
        byte[] ef = issuerFile();
        if (p2 >= ef.length) {
            return sw(0x6B00);
        }
        return ok(Arrays.copyOfRange(ef, p2, le == 0 ? ef.length : Math.min(ef.length, p2 + le)));
    }

    /** EF15: city(2) | 00 x8 | type 01 | version 01 | card number(8) | valid from(4) | valid to(4) | 0000. */
    public byte[] issuerFile() {
        return CardKeys.concat(CardKeys.unhex(cityCode), new byte[8], new byte[] {0x01, 0x01},
                CardKeys.unhex(cardNo), CardKeys.unhex(validFrom), CardKeys.unhex(validTo), new byte[2]);
    }

    private byte[] readRecord(int p1, int p2) {
        if ((p2 & 0x07) != 0x04) {
            return sw(0x6A86);
        }
        if ((p2 >> 3) != SFI_LOG) {
            return sw(0x6A82);
        }
        if (p1 < 1 || p1 > records.size()) {
            return sw(0x6A83);
        }
        return ok(records.get(p1 - 1));
    }

    private byte[] initializeForLoad(int p1, int p2, byte[] data) {
        if (p1 != 0x00 || p2 != 0x02) {
            return sw(0x6A86);
        }
        if (data.length != 11) {
            return sw(0x6700);
        }
        PendingLoad l = new PendingLoad();
        l.amount = toInt(data, 1, 4);
        l.terminal = Arrays.copyOfRange(data, 5, 11);
        l.random = new byte[4];
        random.nextBytes(l.random);
        l.seq = new byte[] {(byte) (onlineSeq >> 8), (byte) onlineSeq};
        if (l.amount <= 0 || (long) balance + l.amount > Integer.MAX_VALUE) {
            return sw(0x9403);
        }
        pending = l;
        byte[] mac1 = CardKeys.mac1(cardNo, l.random, l.seq, balance, l.amount, l.terminal);
        return ok(CardKeys.concat(CardKeys.int4(balance), l.seq, new byte[] {0x01, 0x00}, l.random, mac1));
    }

    private byte[] creditForLoad(byte[] data) {
        PendingLoad l = pending;
        pending = null;
        if (l == null) {
            return sw(0x6901);
        }
        if (data.length != 11) {
            return sw(0x6700);
        }
        byte[] date = Arrays.copyOfRange(data, 0, 4);
        byte[] time = Arrays.copyOfRange(data, 4, 7);
        byte[] mac2 = Arrays.copyOfRange(data, 7, 11);
        if (!Arrays.equals(mac2, CardKeys.mac2(cardNo, l.random, l.seq, l.amount, l.terminal, date, time))) {
            return sw(0x9302);
        }
        balance += l.amount;
        onlineSeq++;
        byte[] tac = CardKeys.tac(cardNo, balance, l.seq, l.amount, l.terminal, date, time);
        records.add(0, CardKeys.concat(l.seq, new byte[3], CardKeys.int4(l.amount),
                new byte[] {CardKeys.TRANS_LOAD}, l.terminal, date, time));
        while (records.size() > MAX_RECORDS) {
            records.remove(records.size() - 1);
        }
        return ok(tac);
    }

    /** "date time type amount terminal" to seq(2) | overdraft(3) | amount(4) | type(1) | terminal(6) | date(4) | time(3). */
    private static byte[] parseRecord(int index, String line) {
        String[] f = line.split("\\s+");
        if (f.length < 5) {
            throw new IllegalArgumentException("record." + index + ": date time type amount terminal");
        }
        int type;
        if ("load".equals(f[2])) {
            type = CardKeys.TRANS_LOAD;
        } else if ("purchase".equals(f[2])) {
            type = 0x06;
        } else if ("compound".equals(f[2])) {
            type = 0x09;
        } else {
            throw new IllegalArgumentException("record." + index + ": type is load, purchase or compound");
        }
        byte[] seq = {0, (byte) index};
        return CardKeys.concat(seq, new byte[3], CardKeys.int4(Integer.parseInt(f[3])), new byte[] {(byte) type},
                CardKeys.unhex(digits(f[4], 12)), CardKeys.unhex(digits(f[0], 8)), CardKeys.unhex(digits(f[1], 6)));
    }

    private static String digits(String s, int n) {
        s = s.trim();
        if (s.length() > n) {
            throw new IllegalArgumentException("more than " + n + " digits: " + s);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < n; i++) {
            sb.append('0');
        }
        return sb.append(s).toString();
    }

    private static int toInt(byte[] b, int off, int len) {
        int v = 0;
        for (int i = 0; i < len; i++) {
            v = (v << 8) | (b[off + i] & 0xff);
        }
        return v;
    }

    private static byte[] ok(byte[] data) {
        return CardKeys.concat(data, sw(0x9000));
    }

    private static byte[] sw(int sw) {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }

    @Override
    public synchronized String toString() {
        return "SimulatedCard[city=" + cityCode + ", card_no=" + cardNo + ", balance=" + balance + ", records="
                + records.size() + "]";
    }
}
