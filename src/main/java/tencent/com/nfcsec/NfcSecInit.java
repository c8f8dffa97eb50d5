/*
 * Holds the one optional callback that EncryptUtil uses to report a failure when loading the
 * native library. initCallback must run before any crypto class is first used, because the library
 * load is tried only once.
 */
package tencent.com.nfcsec;

public class NfcSecInit {
	private static NfcSecInit gNfcSecInit = null;
	private ILoadLibCallback mLoadLibCallback = null;

	public static NfcSecInit getInstance() {
		if (null == gNfcSecInit) {
			synchronized (NfcSecInit.class) {
				if (null == gNfcSecInit) {
					gNfcSecInit = new NfcSecInit();
				}
			}
		}
		return gNfcSecInit;
	}

	public void initCallback(ILoadLibCallback cb) {
		// Replaces any earlier callback; passing null turns reporting off.
		mLoadLibCallback = cb;
	}

	public ILoadLibCallback getLoadLibCallback() {
		return mLoadLibCallback;
	}

	public interface ILoadLibCallback {
		public void loadLibCallback(Exception e);
	}
}
