// Stand-in for the wallet's crypto library (not this project's code): keyed MD5 signatures, by
// the rules and key table of KeyTable.
package tencent.com.cftutils;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Md5EncUtil {

    private String mSign;

    /** MD5 of data with the index-th salt (see KeyTable); the sign is read with getMd5Sign(). */
    public boolean encryptMd5(int index, String data) {
        mSign = data != null ? KeyTable.md5(index, data) : null;
        return mSign != null;
    }

    /** Upper-case hexadecimal, or null. */
    public String getMd5Sign() {
        return mSign;
    }

    /**
     * The text that is signed: the pairs sorted by name, those with an empty name or value left
     * out, values URL-decoded, as name=value joined by "&".
     */
    public String sortConstructVars(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        List<String> names = new ArrayList<String>(params.keySet());
        names.remove(null);
        Collections.sort(names);
        for (String name : names) {
            String value = params.get(name);
            if (name.isEmpty() || value == null || value.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(name).append('=').append(Uri.decode(value));
        }
        return sb.toString();
    }
}
