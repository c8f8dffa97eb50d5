// Stand-in for the wallet's crypto library (not this project's code): DES encryption with a key
// of the table, by the rules of KeyTable (the result is upper-case hexadecimal text).
package tencent.com.cftutils;

public class DesEncUtil {

    private String mResult;

    public boolean encryptDes(int index, String data) {
        mResult = data != null ? KeyTable.desEncrypt(index, data) : null;
        return mResult != null;
    }

    public String getDesEncResult() {
        return mResult;
    }
}
