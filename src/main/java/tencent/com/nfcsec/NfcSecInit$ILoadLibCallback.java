package tencent.com.nfcsec;

public interface NfcSecInit$ILoadLibCallback
{

    public void loadLibCallback(Exception exception);

}
