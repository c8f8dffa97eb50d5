/*
 * Reads a card's reply as data followed by a two-byte status word (SW1, SW2). A null buffer, or
 * one shorter than two bytes, becomes the default 0x6F00 reply, which isCardError then reports, so
 * every accessor can safely index the last two bytes. length() and getBytes() cover only the data
 * part. getBytes() returns that data only when the status signals success or more data.
 */
package com.gardatec.android.qqplugin.nfc;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Locale;

/**
 * APDU指令响应
 */
public class ApduResponse extends ApduBytes
{
    public static final byte[] EMPTY_BYTES = new byte[] {};
    
    public static final byte[] DEFAULT_RESPONSE = new byte[] { 0x6f, 0x00 };
    
    public ApduResponse(byte[] buffer)
    {
        super(buffer == null || buffer.length < 2 ? DEFAULT_RESPONSE : buffer);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int length()
    {
        // Leaves out the two status bytes; for a reply 01 02 90 00 this gives 2.
        return this.bytes.length - 2;
    }
    
    public boolean isStatus(short sw)
    {
        return getStatusWord() == sw;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getBytes()
    {
        // Returns a copy of the data bytes only when hasMoreData holds. Any other status, such as
        // 6A83, yields the shared empty array.
        return hasMoreData() ? Arrays.copyOfRange(this.bytes, 0, length()) : EMPTY_BYTES;
    }
    
    public byte getSw1()
    {
        return this.bytes[this.bytes.length - 2];
    }
    
    public byte getSw2()
    {
        return this.bytes[this.bytes.length - 1];
    }
    
    public String getSwHex()
    {
        // Masking turns a negative byte such as 0x90 into 144, so %02X prints 90 and not a
        // sign-extended value.
        int i1 = ((int) getSw1()) & 0xff;
        int i2 = ((int) getSw2()) & 0xff;
        return String.format("0x%02X%02X", i1, i2);
    }
    
    public short getStatusWord()
    {
        // SW1 is shifted into the high byte and SW2 is masked so its sign bits do not spill into
        // it; for 90 00 this gives (short) 0x9000.
        return (short) ((bytes[bytes.length - 2] << 8) | (bytes[bytes.length - 1] & 0x00ff));
    }
    
    /**
     * SW为0x9000或0x61XX时返回true
     */
    public boolean hasMoreData()
    {
        // The prefix test matches any 61XX status, for example 0x6110, whatever SW2 is.
        String code = getSwHex();
        boolean ret;
        if (TextUtils.isEmpty(code))
        {
            ret = false;
        }
        else if (code.startsWith("0x61"))
        {
            ret = true;
        }
        else
        {
            ret = false;
        }
        
        return isStatus((short) 0x9000) || ret;
    }
    
    /**
     * 卡片报错SW返回0X6F00
     * 
     * @return
     */
    public boolean isCardError()
    {
        return isStatus((short) 0x6F00);
    }
    
    /**
     * 读记录为0时，返回值为0X6A83
     * 
     * @return
     */
    public boolean isRecordNotFound()
    {
        return isStatus((short) 0x6A83);
    }
    
    /**
     * 返回RAPDU的十六进制字符串
     * 
     * @return RAPDU的十六进制字符串
     */
    public String toHex()
    {
        String sReturn = null;
        if (null == bytes)
        {
            sReturn = null;
        }
        else
        {
            StringBuilder sb = new StringBuilder();
            // Prints every byte, including the two status bytes, with no prefix or separator; for
            // example 01 90 00 becomes 019000.
            for (int i = 0; i < bytes.length; i++)
            {
                sb.append(String.format(Locale.getDefault(), "%02X", bytes[i]));
            }
            sReturn = sb.toString();
        }
        return sReturn;
    }
}
