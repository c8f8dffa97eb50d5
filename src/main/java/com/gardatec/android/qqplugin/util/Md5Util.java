/*
 * Returns the MD5 digest of a string as 32 hex characters; md5 only delegates to md5Hex.
 */
package com.gardatec.android.qqplugin.util;

import android.text.TextUtils;

import com.gardatec.android.qqplugin.report.ReportFacade;

import java.security.MessageDigest;

public class Md5Util
{
    public static String md5(String str)
    {
        return md5Hex(str);
    }

    public static String md5Hex(String str)
    {
        String ret;
        // Null or empty input returns "" without hashing, while a digest failure is reported and
        // returns null.
        if (TextUtils.isEmpty(str))
        {
            ret = "";
        }
        else
        {
            char[] hexDigits = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70 };
            try
            {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                // getBytes() uses the platform default charset, so the digest of non-ASCII text
                // depends on it.
                digest.update(str.getBytes());
                byte[] bytes = digest.digest();
                char[] hex = new char[32];
                int j = 0;
                for (int i = 0; i < 16; i++)
                {
                    // Each byte gives two characters, the high nibble first. For example, byte
                    // 0xAB widens to int -85, where (k >>> 4) & 0xF is 0xA and k & 0xF is 0xB.
                    int k = bytes[i];
                    int m = j + 1;
                    hex[j] = hexDigits[(0xF & k >>> 4)];
                    hex[m] = hexDigits[(k & 0xF)];
                    j = m + 1;
                }
                ret = new String(hex);
            }
            catch (Exception e)
            {
                ReportFacade.getInstance().reportException(e, "e.getMsg=" + (e.getMessage() != null ? e.getMessage() : ""), null);
                ret = null;
            }
        }
        return ret;
    }
}
