/*
 * Wraps the native DES functions. Each overload turns its input into bytes using the platform
 * charset and calls native code, then reads k_buf. The Java code here never assigns k_buf, so a
 * result exists only if it is non-null after the native call. Empty input, or a missing key, gives
 * null.
 */
package tencent.com.nfcsec;

import android.text.TextUtils;

import java.nio.charset.Charset;

public class DesNativeUtil extends EncryptUtil {

	private byte[] k_buf;

	public String DES(int index, String raw_data, int mode) {
		String ret = null;
		if (!TextUtils.isEmpty(raw_data)) {
			byte[] raw_buf = raw_data.getBytes();
			des(index, raw_buf, mode);
			if (null != k_buf) {
				ret = new String(k_buf, Charset.defaultCharset());
				// Cleared so that a later call on the same object cannot return this result again.
				k_buf = null;
			}
		}
		return ret;
	}

	public String DES(String key, String raw_data, int mode) {
		String ret = null;
		if (!TextUtils.isEmpty(raw_data) && !TextUtils.isEmpty(key)) {
			byte[] raw_buf = raw_data.getBytes();
			byte[] key_buf = key.getBytes();
			des_with_key(key_buf, raw_buf, mode);
			if (null != k_buf) {
				ret = new String(k_buf, Charset.defaultCharset());
				k_buf = null;
			}
		}
		return ret;
	}

	public byte[] DES(int index, byte[] raw_data, int mode) {
		byte[] ret = null;
		if (null != raw_data) {
			des(index, raw_data, mode);
			if (null != k_buf) {
				// The array is returned as it is, and k_buf is not reset.
				ret = k_buf;
			}
		}
		return ret;
	}

}
