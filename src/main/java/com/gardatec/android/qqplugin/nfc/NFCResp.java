/*
 * Holds one hex C-APDU string, the raw R-APDU the card returned, and a flag saying whether the tag
 * left during the exchange. isSuccessed reads the last two reply bytes as the status word and
 * compares them with the constants below. getRapduStr renders the reply as hex, which NFCRespSet
 * joins across a run.
 */
package com.gardatec.android.qqplugin.nfc;

import com.gardatec.android.qqplugin.util.Utils;

public class NFCResp {

    //security status
    public static final int SW_NO_ERROR = (short) 0x9000;
    public static final int SW_DESFIRE_NO_ERROR = (short) 0x9100;
    public static final int SW_ERROR_LE = 0x6C;
    public static final int SW_BYTES_REMAINING_00 = 0x6100;
    public static final int SW_MORE_DATA = 0x61;
    public static final int SW_SECURITY_STATUS_NOT_SATISFIED = 0x6982;
    public static final int SW_DATA_INVALID = 0x6984;
    public static final int SW_CONDITIONS_NOT_SATISFIED = 0x6985;
    public static final int SW_COMMAND_NOT_ALLOWED = 0x6986;


    //file status
    public static final int SW_FUNC_NOT_SUPPORTED = 0x6A81;
    public static final int SW_FILE_NOT_FOUND = 0x6A82;
    public static final int SW_RECORD_NOT_FOUND = 0x6A83;
    public static final int SW_FILE_FULL = 0x6A84;
    public static final int SW_FILE_INVALID = 0x6983;

    //wrong parameter
    public static final int SW_WRONG_LENGTH = 0x6700;
    public static final int SW_WRONG_DATA = 0x6A80;
    public static final int SW_WRONG_P1P2 = 0x6B00;
    public static final int SW_CORRECT_LENGTH_00 = 0x6C00;
    public static final int SW_INS_NOT_SUPPORTED = 0x6D00;
    public static final int SW_CLA_NOT_SUPPORTED = 0x6E00;
    public static final int SW_UNKNOWN = 0x6F00;
    //applet select failed
    public static final int SW_APPLET_SELECT_FAILED=0x6999;
    public static final int SW_INCORRECT_P1P2 = 0x6A86;


    /** 最小R-APDU长度(状态字SW1 SW2) */
    public static final int MIN_RAPDU_LEN = 2;
    private String mCapdu;
    private byte[] mRapdu;
    /**
     * Set to true by NFCExecutor when the exchange threw an IOException; such a response carries a
     * null reply.
     */
    public boolean bLeave;

    public NFCResp(String capdu, byte[] rapdu) {
        this.mCapdu = capdu;
        this.mRapdu = rapdu;
        bLeave = false;
    }

    /**
     * Returns the encoded characters of the stored hex text in the default charset, not the
     * command bytes that text spells out.
     */
    public byte[] getCapduBytes() {
       return mCapdu.getBytes();
    }

    public String getCapduStr() {
        return mCapdu;
    }

    public byte[] getRapduBytes() {
        return mRapdu;
    }

    /**
     * 获得十六进制R-APDU
     * @return
     */
    public String getRapduStr() {
        // A null or zero-length reply gives null rather than an empty string, which makes
        // NFCRespSet's RAPDU join return null.
        if (mRapdu == null || mRapdu.length == 0) {
            return null;
        } else {
            return Utils.bytesToHexString(this.mRapdu, 0, mRapdu.length);
        }
    }

    /**
     * Succeeds when the status word is 90 00 or SW1 is 0x61; a null reply or one shorter than two
     * bytes fails.
     */
    public boolean isSuccessed() {
        boolean bSuccessed = false;
        //may be some error
       if (mRapdu == null || mRapdu.length < MIN_RAPDU_LEN) {
            return bSuccessed;
        }
        // Both bytes are signed, so 0x90 becomes -112 here before the shift and OR.
        int sw1 = mRapdu[mRapdu.length - 2];
        int sw2 = mRapdu[mRapdu.length -1];
        int sw = (sw1 << 8) | sw2;
        if (sw == SW_NO_ERROR || sw1 == SW_MORE_DATA) {
            bSuccessed = true;
        }
        return bSuccessed;
    }

    /**
     * 当前NFC是否离开
     *
     * @return true:离开 false:没有离开
     */
    public boolean isLeave() {
        return bLeave;
    }
}
