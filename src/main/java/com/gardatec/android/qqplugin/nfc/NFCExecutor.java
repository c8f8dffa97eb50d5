/*
 * Sends a '|'-separated list of hex C-APDUs to a connected IsoDep tag in order and collects each
 * command with its R-APDU into an NFCRespSet. Each command goes through transceive. That method
 * resends with the length byte the card asks for on a 6C status, and follows 61 statuses with GET
 * RESPONSE commands, joining the chunks into one reply. An IOException marks that command as the
 * tag having left and ends the run.
 */
package com.gardatec.android.qqplugin.nfc;

import android.nfc.tech.IsoDep;
import android.text.TextUtils;

import com.gardatec.android.qqplugin.util.Utils;

import java.io.IOException;
import java.util.Arrays;

public class NFCExecutor {

    /**
     * 执行一系列C-APDU指令，获得响应的R-APDU，封装成一组NFC信息
     * @param tag 已建立连接的NFC标签
     * @param capdusStr 一系列C-APDU指令，格式：apdu1|apdu2|apdu3
     * @return 一组NFC信息
     */
    public static NFCRespSet executeCapdus(IsoDep tag, String capdusStr) {
        if (tag == null || TextUtils.isEmpty(capdusStr)) {
            return null;
        }

        // A command whose bytes come back null or empty from transceive is still stored, with a
        // null reply and not marked as left.
        String[] capduList = capdusStr.split("\\|");
        NFCRespSet respSet = new NFCRespSet();
        for (String capdu : capduList) {
            byte[] rapdu = null;
            try {
                rapdu = transceive(tag, Utils.hexStringToBytes(capdu));
                respSet.addNFCResp(new NFCResp(capdu, rapdu));
            } catch (IOException e) {
                // On an I/O failure the command is kept with no reply and flagged as left, so
                // NFCRespSet.isLeave reports it; the remaining commands are not sent.
                NFCResp resp = new NFCResp(capdu, null);
                resp.bLeave = true;
                respSet.addNFCResp(resp);
                break;
            }
        }
        return respSet;
    }

    /**
     * Returns the whole reply for one command: null for an empty command, and a reply shorter than
     * two bytes is returned as it came.
     */
    private static byte[] transceive(IsoDep tag, byte[] capdu) throws IOException {
        if (tag == null || capdu == null || capdu.length == 0) {
            return null;
        }
        byte[] resultRapdu = null;
        byte[] rapdu;
        while ((rapdu = tag.transceive(capdu)) != null) {
            int resultRapduLen = rapdu.length - 2;
            if (resultRapduLen < 0) {//err
                resultRapdu = rapdu;
                break;
            } else {
                // SW1 0x6C gives the correct Le in SW2, so it is written into the last command
                // byte and the command is resent without keeping this reply; this changes the
                // array passed in.
                if (rapdu[resultRapduLen] == (byte) 0x6c) {
                    byte len = rapdu[rapdu.length - 1];
                    capdu[capdu.length - 1] = len;
                    continue;
                } else if (resultRapdu == null) {
                    resultRapdu = rapdu;
                } else{
                    //merge
                    int len = resultRapdu.length  + resultRapduLen;
                    // Grows the result by the new reply's data length and writes the new reply
                    // over the old status word. Example: old result 10 bytes (8 data + SW), new
                    // reply 6 bytes: len 14, offset 8, so bytes 8 to 13 take the new data and its
                    // status word.
                    resultRapdu = Arrays.copyOf(resultRapdu, len);
                    int offset = resultRapdu.length - resultRapduLen - 2;
                    for (byte b : rapdu) {
                        resultRapdu[offset++] = b;
                    }
                }

                // 更新capdu
                if (rapdu[resultRapduLen] == (byte)0x61) {
                    byte xx = rapdu[resultRapduLen + 1];
                    if (xx != 0) {
                        capdu = new byte[]{0x00, (byte)0xc0, 0x00, 0x00, 0x00};
                        continue;
                    } else {
                        resultRapdu[resultRapdu.length - 2] = (byte)0x90;
                    }
                }
                break;
            }
        }
        return resultRapdu;
    }
}
