/*
 * Single shared entry point for SHA1, MD5 and DES. Every method is synchronized on the one
 * instance and creates a new native wrapper object for each call, so the k_buf result field those
 * wrappers read is never shared between calls. Keyed overloads pass string keys, and index
 * overloads pass an int that the native library interprets.
 */
package tencent.com.nfcsec;

public class CryptoServiceImpl {

	private static CryptoServiceImpl gInstance = null;
	/**
	 * Values for the mode argument of the DES overloads. They are passed unchanged to the native
	 * des functions.
	 */
	public static final int DES_MODE_ENCRYPT = 0;
	public static final int DES_MODE_DECRYPT = 1;

	public static CryptoServiceImpl getInstance() {
		if (null == gInstance) {
			synchronized (CryptoServiceImpl.class) {
				if (null == gInstance) {
					gInstance = new CryptoServiceImpl();
				}
			}
		}
		return gInstance;
	}

	/**
	 * Delegates to the keyed overload with an empty key string rather than the index form.
	 */
	public synchronized String SHA1(String raw_data) {
		return new Sha1NativeUtil().Sha1("", raw_data);
	}

	public synchronized String SHA1(int index, String raw_data) {
		return new Sha1NativeUtil().Sha1(index, raw_data);
	}

	public synchronized String SHA1(String key, String raw_data) {
		return new Sha1NativeUtil().Sha1(key, raw_data);
	}

	public synchronized String MD5(String raw_data) {
		return new Md5NativeUtil().MD5("", raw_data);
	}

	public synchronized String MD5(int index, String raw_data) {
		return new Md5NativeUtil().MD5(index, raw_data);
	}

	public synchronized String MD5(String key, String raw_data) {
		return new Md5NativeUtil().MD5(key, raw_data);
	}

	public synchronized String DES(int index, String raw_data, int mode) {
		return new DesNativeUtil().DES(index, raw_data, mode);
	}

	public synchronized String DES(String key, String raw_data, int mode) {
		return new DesNativeUtil().DES(key, raw_data, mode);
	}

	/**
	 * Unlike the string overloads, this returns the raw byte result without decoding it through a
	 * charset.
	 */
	public synchronized byte[] DES(int index, byte[] raw_data, int mode) {
		return new DesNativeUtil().DES(index, raw_data, mode);
	}
}
