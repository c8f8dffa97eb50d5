/*
 * Wraps the native MD5 functions. Input and key strings become platform-charset bytes and the
 * native call runs; a non-null k_buf is then decoded, cleared and upper-cased into the result.
 * Null or empty data gives null without calling native code.
 */
package tencent.com.nfcsec;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.nio.charset.Charset;

@SuppressLint("DefaultLocale")
public class Md5NativeUtil extends EncryptUtil {

	private byte[] k_buf;

	public String MD5(int index, String raw_data) {
		String ret = null;
		if (!TextUtils.isEmpty(raw_data)) {
			byte[] raw_buf = raw_data.getBytes();
			md5(index, raw_buf);
			if (null != k_buf) {
				ret = new String(k_buf, Charset.defaultCharset());
				k_buf = null;
				// Upper-casing uses the default locale, which the lint suppression on the class
				// permits.
				ret = ret.toUpperCase();
			}
		}
		return ret;
	}

	public String MD5(String key, String raw_data) {
		String ret = null;
		if (!TextUtils.isEmpty(raw_data)) {
			byte[] raw_buf = raw_data.getBytes();
			byte[] key_buf;
			// A null key becomes an empty array so the native call always gets an array, whereas
			// the DES wrapper rejects a missing key.
			if (null == key) {
				key_buf = new byte[0];
			} else {
				key_buf = key.getBytes();
			}
			md5_with_key(key_buf, raw_buf);
			if (null != k_buf) {
				ret = new String(k_buf, Charset.defaultCharset());
				k_buf = null;
				ret = ret.toUpperCase();
			}
		}
		return ret;
	}

}
