/*
 * Holds APDU response lists, split into normal and error responses, plus an int leave flag, and
 * prints all three in toString.
 */
package com.gardatec.android.qqplugin.handler;

import java.util.List;

public class ApduResp {
    public List<com.gardatec.android.qqplugin.nfc.ApduResponse> rapdus;
    public List<com.gardatec.android.qqplugin.nfc.ApduResponse> errorRapdus;
    public int isLeave;

    @Override
    public String toString()
    {
        return "ApduResp{rapdus=" + this.rapdus + ", errorRapdus=" + this.errorRapdus + ", isLeave=" + this.isLeave + "}";
    }
}
