/*
 * Plain holder for APDU responses, error responses and a leave flag; toString prints the flag
 * under the label isLeave.
 */
package com.gardatec.android.qqplugin.buscard.session;

import com.gardatec.android.qqplugin.nfc.ApduResponse;

import java.util.List;

public class ApduResp {
    public List<ApduResponse> rapdus;
    public List<ApduResponse> errorRapdus;
    public int leaveFlag;


    @Override
    public String toString() {
        return "ApduResp{" + "rapdus=" + rapdus + ", errorRapdus="
                + errorRapdus + ", isLeave=" + leaveFlag + '}';
    }
}
