// Stand-in for the wallet's crypto library (not this project's code): DES decryption with a key
// of the table, by the rules of KeyTable. The input is the hexadecimal text that DesEncUtil (or
// the server) made, as a String or as its bytes; false when it does not decrypt.
package tencent.com.cftutils;

import java.nio.charset.StandardCharsets;

public class DesDecUtil {

    private String mResult;

    public boolean decryptDes(int index, String data) {
        mResult = data != null ? KeyTable.desDecrypt(index, data) : null;
        return mResult != null;
    }

    public boolean decryptDes(int index, byte[] data) {
        return decryptDes(index, data != null ? new String(data, StandardCharsets.US_ASCII) : null);
    }

    public String getDecRes() {
        return mResult;
    }
}
