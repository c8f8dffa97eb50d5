/*
 * Turns raw ISO 7816 card responses into display strings: balances, two regional card-number
 * formats, serial numbers and transaction-log lines. readLog24 collects record responses from a
 * tag, addLog24 splits each successful response into 23-byte records, and parseTransLog formats
 * those records. The four weight tables are shared instance state that only the card-number check
 * code reads; getVerifyForQD calls init itself, so the tables are rebuilt on every call and never
 * need setting up beforehand.
 */
package com.gardatec.android.qqplugin.util;

import android.util.SparseIntArray;

import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.nfc.Iso7816;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class AlgorithmUtil {
    /**
     * Null until init runs; each of the four tables maps every key 0–9 to a value 0–9.
     */
    private SparseIntArray weightMap1;

    private SparseIntArray weightMap2;

    private SparseIntArray weightMap3;

    private SparseIntArray weightMap4;

    public static final String NCCARD_NO_PATTERN = "00000000";

    /**
     * Creates new map objects on every call, so repeated calls replace the tables rather than
     * adding to them.
     */
    private void init() {
        weightMap1 = new SparseIntArray();
        weightMap1.put(0, 5);
        weightMap1.put(1, 6);
        weightMap1.put(2, 8);
        weightMap1.put(3, 1);
        weightMap1.put(4, 0);
        weightMap1.put(5, 2);
        weightMap1.put(6, 3);
        weightMap1.put(7, 7);
        weightMap1.put(8, 9);
        weightMap1.put(9, 4);

        weightMap2 = new SparseIntArray();
        weightMap2.put(0, 4);
        weightMap2.put(1, 8);
        weightMap2.put(2, 1);
        weightMap2.put(3, 3);
        weightMap2.put(4, 7);
        weightMap2.put(5, 2);
        weightMap2.put(6, 5);
        weightMap2.put(7, 9);
        weightMap2.put(8, 0);
        weightMap2.put(9, 6);

        weightMap3 = new SparseIntArray();
        weightMap3.put(0, 1);
        weightMap3.put(1, 7);
        weightMap3.put(2, 2);
        weightMap3.put(3, 6);
        weightMap3.put(4, 8);
        weightMap3.put(5, 5);
        weightMap3.put(6, 9);
        weightMap3.put(7, 3);
        weightMap3.put(8, 4);
        weightMap3.put(9, 0);

        weightMap4 = new SparseIntArray();
        weightMap4.put(0, 7);
        weightMap4.put(1, 9);
        weightMap4.put(2, 0);
        weightMap4.put(3, 3);
        weightMap4.put(4, 1);
        weightMap4.put(5, 2);
        weightMap4.put(6, 6);
        weightMap4.put(7, 8);
        weightMap4.put(8, 4);
        weightMap4.put(9, 5);
    }

    /**
     * 解析余额
     * 
     * @param data
     *            数据
     * @param start
     *            起始位置
     * @param end
     *            结束位置
     * @return 余额字符串
     */

    public String parseBalance(Iso7816.Response data, Integer start,
            Integer end) {
        // Subtracting 0x80000000 wraps in int arithmetic, which clears the high bit of a value
        // outside ±100000; e.g. an int with the high bit set and low part 100 (-2147483548)
        // becomes 100.
        int amount = Utils.toInt(data.getBytes(), start, end);
        if (amount > 100000 || amount < -100000) {
            amount -= 0x80000000;
        }
        // The stored value is in hundredths, so 1234 becomes 12.34 before Utils.toAmountString
        // formats it.
        return Utils.toAmountString(amount / (float) 100);
    }

    /**
     * 解析NC卡号：截取[start, end)后取第8到16位的十六进制串，转为8位十进制
     * 
     */
    public String parseCardnoNC(Iso7816.Response data, Integer start,
            Integer end) {
        // Offsets 8–16 are relative to the [start, end) slice, so the slice needs at least 16
        // characters or substring throws; eight hex digits always fit in a long.
        String cardAfter = data.toString().substring(start, end)
                .substring(8, 16);
        long cardNum = Long.parseLong(cardAfter, 16);
        String cardFin = String.valueOf(cardNum);
        DecimalFormat myformat = new DecimalFormat();
        // The pattern pads to at least eight digits, e.g. hex "000000FF" gives 255, printed as
        // "00000255"; values above 99999999 keep all their digits.
        myformat.applyPattern(NCCARD_NO_PATTERN);
        cardFin = myformat.format(Long.parseLong(cardFin));
        return cardFin;
    }

    /**
     * 获取青岛卡号：截取[start, end)，前8位保留，第8到16位十六进制转为8位十进制，去掉前4位后追加校验位
     * 
     */
    public String parseCardnoQD(Iso7816.Response data, Integer start,
            Integer end) {
        // Example: slice "12345678000000FF" gives cardBefore "12345678" and the decimal suffix
        // "00000255".
        String cardNo = data.toString().substring(start, end);
        String cardBefore = cardNo.substring(0, 8);
        long cardSuffix = Long.parseLong(cardNo.substring(8, 16), 16);
        String cardFin = String.valueOf(cardSuffix);
        DecimalFormat myformat = new DecimalFormat();
        myformat.applyPattern("00000000");
        cardFin = myformat.format(Long.parseLong(cardFin));

        // Dropping the first four characters turns "1234567800000255" into "567800000255", and
        // four check digits are then appended.
        String orginalCardNo = (cardBefore + cardFin).substring(4);
        orginalCardNo = orginalCardNo + this.getVerifyForQD(orginalCardNo);
        return orginalCardNo;
    }

    private String getVerifyForQD(String qDIntCardNum) {
        init();

        // Every character must be a decimal digit; a hex letter carried over from cardBefore makes
        // Integer.parseInt throw NumberFormatException.
        int[] num = new int[qDIntCardNum.length()];
        for (int i = 0; i < qDIntCardNum.length(); i++) {
            num[i] = Integer.parseInt(new StringBuilder().append(
                    qDIntCardNum.charAt(i)).toString());
        }

        // Each check digit is the sum over all digits of digit plus its table value, plus 31, mod
        // 9, so it lies in 0–8; e.g. digits "12" with weightMap1 give (1+6)+(2+8)+31 = 48, and 48
        // % 9 = 3.
        int c1Temp = 0;
        for (int i = 0; i < num.length; i++) {
            c1Temp += (num[i] + weightMap1.get(num[i]));
        }
        c1Temp += 31;
        int c1 = c1Temp % 9;

        int c2Temp = 0;
        for (int i = 0; i < num.length; i++) {
            c2Temp += (num[i] + weightMap2.get(num[i]));
        }
        c2Temp += 31;
        int c2 = c2Temp % 9;

        int c3Temp = 0;
        for (int i = 0; i < num.length; i++) {
            c3Temp += (num[i] + weightMap3.get(num[i]));
        }
        c3Temp += 31;
        int c3 = c3Temp % 9;

        int c4Temp = 0;
        for (int i = 0; i < num.length; i++) {
            c4Temp += (num[i] + weightMap4.get(num[i]));
        }
        c4Temp += 31;
        int c4 = c4Temp % 9;
        // The result always has four characters, in table order 1 to 4.
        return new StringBuilder().append(c1).append(c2).append(c3).append(c4)
                .toString();
    }

    /**
     * 从start起始位起，截取end-start长度（end前闭后开区间）
     * 
     * @param data
     *            数据
     * @param start
     *            起始位置
     * @param end
     *            结束位置
     * @return 截取后的字符串
     */

    public String offset(Iso7816.Response data, Integer start, Integer end) {
        // start and end index characters of the response's string form, not bytes.
        String sResponse = data.toString();
        String sReturn = sResponse.substring(start, end);
        return sReturn;
    }

    /**
     * 大端序：end在1到10之间时按无符号整数转为卡号，否则取10个字节转成16进制
     * 
     */
    public String getSerialBigEndian(Iso7816.Response data, Integer start,
            Integer end) {
        String cardNo = "";
        byte[] bytes = data.getBytes();
        if (end >= 1 && end <= 10) {
            // Only in the 1–10 range is the value read via Utils.toIntR from byte 19 with length
            // end; the mask turns the signed int into an unsigned value, so the decimal string is
            // never negative.
            cardNo = String.valueOf(0xffffffffL & Utils.toIntR(bytes, 19, end));
        } else {
            // Outside that range, 10 bytes from index 10 are printed as hex.
            cardNo = Utils.toHexString(bytes, 10, 10);
        }
        return cardNo;
    }

    /**
     * 小端序：end在1到10之间时按无符号整数转为卡号，否则取10个字节转成16进制
     * 
     */
    public String getSerialSmallEndian(Iso7816.Response data, Integer start,
            Integer end) {
        String cardNo = "";
        byte[] bytes = data.getBytes();
        if (end >= 1 && end <= 10) {
            // Reading from 20 - end makes the bytes end at index 20 (exclusive); e.g. end 4 reads
            // bytes 16–19, and a result of -1 prints as 4294967295.
            cardNo = String.valueOf(0xffffffffL
                    & Utils.toInt(bytes, 20 - end, end));
        } else {
            cardNo = Utils.toHexString(bytes, 10, 10);
        }
        return cardNo;
    }

    /**
     * 交易记录
     */
    public String[] parseTransLog(ArrayList<byte[]>... logs) {
        // Null lists are skipped. Each record needs at least 22 bytes, or 23 in the branch that
        // prints seconds, because indexes up to 22 are read.
        String slog = null;
        ArrayList<String> ret = new ArrayList<String>(10);
        for (ArrayList<byte[]> log : logs) {
            if (log == null) {
                continue;
            }
            for (byte[] record : log) {
                // 2bytes seq. 3bytes balence 4 bytes money.....
                int money = Utils.toInt(record, 5, 4);
                // Records whose money field is zero or negative produce no line.
                if (money > 0) {
                    // A type byte of 6 or 9 marks the amount '-', any other value '+'.
                    char sign = (record[9] == 6 || record[9] == 9) ? '-' : '+';
                    int over = Utils.toInt(record, 2, 3);
                    // When the over field is positive the line shows it as "[o:…]" and prints
                    // hours and minutes only; otherwise seconds are shown too. Date and time bytes
                    // print as two hex digits each, so 0x11 0x22 appears as "1122".
                    if (over > 0) {
                        slog = String.format(Locale.getDefault(),
                                "%02X%02X.%02X.%02X %02X:%02X %c%d [o:%d] [%02X%02X%02X%02X%02X%02X]",
                                // date
                                record[16], record[17], record[18], record[19],
                                // time
                                record[20], record[21],
                                // sign
                                sign,
                                // money
                                money,
                                // over
                                over,
                                record[10], record[11],
                                record[12],
                                record[13], record[14], record[15]);
                    } else {
                        slog = String.format(Locale.getDefault(),
                                "%02X%02X.%02X.%02X %02X:%02X:%02X %C%d [%02X%02X%02X%02X%02X%02X]",
                                // date
                                record[16], record[17], record[18], record[19],
                                // time
                                record[20], record[21], record[22],
                                // sign
                                sign,
                                // money
                                money,
                                record[10], record[11],
                                record[12],
                                record[13], record[14], record[15]);
                    }
                    ret.add(slog);
                }
            }
        }
        // Returns an empty array when no record qualifies.
        return ret.toArray(new String[ret.size()]);
    }

    /**
     * 读取交易记录（每条23字节）
     */
    public ArrayList<byte[]> readLog24(CardApp app,
            final Iso7816.StdTag tag, int id, final Iso7816.Response rsp)
            throws IOException {
        // Records from rsp come first, then records 1–10 from readRecord, stopping at the first
        // read that adds nothing.
        ArrayList<byte[]> ret = new ArrayList<byte[]>(10);

        LogUtil.d("CFT", "readLog24: " + rsp);
        boolean flg;
        if (rsp.isOkey()) {
            this.addLog24(app, rsp, ret);
        }
        // Counting after rsp is added means the second pass depends only on whether the readRecord
        // loop added anything.
        int first = ret.size();
        for (int i = 1; i <= 10; i++) {
            flg = this.addLog24(app, tag.readRecord(id, i), ret);
            LogUtil.d("CFT", "flg: " + flg);
            if (!flg) {
                break;
            }
        }

        // This second pass over 1–10 tries readRecordForTong, then readRecord, and stops where
        // both yield none. It runs only when the first pass added no records.
        boolean again = ret.size() == first;
        for (int i = 1; again && i <= 10; i++) {
            if (!this.addLog24(app, tag.readRecordForTong(id, i), ret)) {
                if (!this.addLog24(app, tag.readRecord(id, i), ret)) {
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * An unknown response sets the leave flag to 1 and returns false. An OK response of at least
     * 23 bytes is split into consecutive 23-byte records and any shorter tail is dropped; e.g. 50
     * bytes give records 0–22 and 23–45, and the last 4 bytes are lost. Returns true only when at
     * least one record was added.
     */
    public boolean addLog24(CardApp app, Iso7816.Response rsp, ArrayList<byte[]> list) {
        boolean ret = false;
        LogUtil.d("CFT", rsp);
        if (rsp.isUnKnow()) {
            app.setIsLeave(1);
        } else if (rsp.isOkey()) {
            byte[] raw = rsp.getBytes();
            int end = raw.length - 23;
            if (end >= 0) {
                for (int i = 0, j; i <= end; i = j) {
                    // j is set inside the copy call, so each pass moves i forward by exactly 23.
                    list.add(Arrays.copyOfRange(raw, i, j = i + 23));
                }
                ret = true;
            }
        }
        return ret;
    }
}
