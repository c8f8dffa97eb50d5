package com.gardatec.android.qqplugin.util;

import android.text.TextUtils;

import com.gardatec.android.qqplugin.report.ReportFacade;

import java.security.MessageDigest;

public class Md5Util
{
    public static String md5(String paramString)
    {
        return md5Hex(paramString);
    }

    public static String md5Hex(String paramString)
    {
        String localObject;
        if (TextUtils.isEmpty(paramString))
        {
            localObject = "";
        }
        else
        {
            char[] arrayOfChar1 = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70 };
            try
            {
                MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
                localMessageDigest.update(paramString.getBytes());
                byte[] arrayOfByte = localMessageDigest.digest();
                char[] arrayOfChar2 = new char[32];
                int j = 0;
                for (int i = 0; i < 16; i++)
                {
                    int k = arrayOfByte[i];
                    int m = j + 1;
                    arrayOfChar2[j] = arrayOfChar1[(0xF & k >>> 4)];
                    arrayOfChar2[m] = arrayOfChar1[(k & 0xF)];
                    j = m + 1;
                }
                localObject = new String(arrayOfChar2);
            }
            catch (Exception localException)
            {
                ReportFacade.getInstance().reportException(localException, "e.getMsg=" + (localException.getMessage() != null ? localException.getMessage() : ""), null);
                localObject = null;
            }
        }
        return localObject;
    }
}
