/*
 * Computes SHA-1 digests of strings as 40-character uppercase hex, reporting any failure through
 * ReportFacade and returning an empty string instead.
 */
package com.gardatec.android.qqplugin.util;

import com.gardatec.android.qqplugin.report.ReportFacade;

import java.security.MessageDigest;

public class Sha1Util {

    //默认40位长度的sha1结果
    private static int digestLength = 40;

    public static String sha1(String str) {
        return sha1Hex(str);
    }

    // 计算字符串的sha1值，返回大写十六进制字符串；失败时返回空串
    public static String sha1Hex(String str) {
        if (str == null) return "";
        String result = "";
        char hexDigits[] ={'0','1','2','3','4','5','6',
                '7','8','9','A','B','C','D','E','F'};
        try
        {
            MessageDigest md=MessageDigest.getInstance("SHA-1");
            // Bytes come from the platform default charset.
            byte[] bytes = str.getBytes();
            md.update(bytes);
            byte[] digest = md.digest();
            char[] tempArr = new char[digestLength];
            int    k=0;
            if (digest !=null && digest.length == (digestLength >> 1))
            {
                for (int i=0; i < (digestLength >> 1); i++){
                    byte byte0 = digest[i];
                    // Each byte yields two hex chars, high nibble first; the 0xf mask discards the
                    // sign bits that >>> keeps from the widened byte, so byte 0xAB gives 'A' then
                    // 'B'.
                    tempArr[k++] = hexDigits[byte0 >>> 4 & 0xf];
                    tempArr[k++] = hexDigits[byte0 & 0xf];
                }

                return new String(tempArr);
            }
        } catch (Exception e) {
            ReportFacade.getInstance().reportException(e,"e.getMsg=" + (e.getMessage() == null ? "":e.getMessage().toString()),null);
        }
        return result;
    }


}
