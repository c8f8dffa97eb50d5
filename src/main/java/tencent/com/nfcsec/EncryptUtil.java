/*
 * Base class for the digest and cipher wrappers. Loading this class loads the nfcsec native
 * library once and declares the native functions that the subclasses call. A failed load is not
 * thrown; it is reported through the callback registered in NfcSecInit, if one exists.
 */
package tencent.com.nfcsec;

public class EncryptUtil {
	static {
		try {
			System.loadLibrary("nfcsec");
		} catch (UnsatisfiedLinkError e) {
			// With no callback registered, the load error is not reported, and later native calls
			// throw UnsatisfiedLinkError.
			if (null != NfcSecInit.getInstance().getLoadLibCallback()) {
				NfcSecInit.getInstance().getLoadLibCallback().loadLibCallback(new Exception(e));
			}
		} catch (Exception e) {
			if (null != NfcSecInit.getInstance().getLoadLibCallback()) {
				NfcSecInit.getInstance().getLoadLibCallback().loadLibCallback(e);
			}
		}
	}

	protected native boolean sha1(int index, byte[] raw_buf);

	protected native boolean sha1_with_key(byte[] key_buf, byte[] raw_buf);

	protected native boolean md5(int index, byte[] raw_buf);

	protected native boolean md5_with_key(byte[] key_buf, byte[] raw_buf);

	protected native boolean des(int index, byte[] raw_buf, int mode);

	protected native boolean des_with_key(byte[] key_buf, byte[] raw_buf, int mode);
}
