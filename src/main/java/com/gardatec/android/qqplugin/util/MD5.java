package com.gardatec.android.qqplugin.util;

import java.util.Locale;

/**
 * MD5 of a string as 32 lower-case hex characters.
 */
public class MD5 {

    public static String hexdigest(String str) {
        String hex = Md5Util.md5Hex(str);
        return hex == null ? null : hex.toLowerCase(Locale.US);
    }
}
