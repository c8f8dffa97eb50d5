/*
 * Wraps a raw APDU byte array, putting a one-byte zero array in place of null so that length,
 * matching, equality and hex printing always have an array to work on.
 */
package com.gardatec.android.qqplugin.nfc;

import com.gardatec.android.qqplugin.util.Utils;

import java.util.Arrays;

/**
 * APDU指令
 */
public class ApduBytes
{
    public static final byte[] ZERO_BYTES = new byte[] { 0x00 };
    
    protected byte[] bytes;
    
    protected ApduBytes()
    {
        this.bytes = ZERO_BYTES;
    }
    
    protected ApduBytes(byte[] inBytes)
    {
        this.bytes = inBytes == null ? ZERO_BYTES : inBytes;
    }
    
    public int length()
    {
        return this.bytes.length;
    }
    
    /**
     * Compares this sequence with srcBytes, starting at srcIndex. It returns false without reading
     * anything when fewer than length() bytes remain after srcIndex, so the loop never indexes
     * past the end.
     */
    public boolean matchesAt(byte[] srcBytes, int srcIndex)
    {
        boolean ok = false;
        if (this.bytes.length <= srcBytes.length - srcIndex)
        {
            ok = true;
            for (byte b : this.bytes)
            {
                if (b != srcBytes[srcIndex++])
                {
                    ok = false;
                    break;
                }
            }
        }
        return ok;
    }
    
    /**
     * Returns the held array itself, so a caller that changes it also changes this object.
     */
    public byte[] getBytes()
    {
        return bytes;
    }
    
    @Override
    public boolean equals(Object o)
    {
        boolean ok = false;
        if (this == o)
        {
            ok = true;
        }
        else if (o != null && o instanceof ApduBytes)
        {
            ok = Arrays.equals(this.bytes, ((ApduBytes) o).bytes);
        }
        return ok;
    }
    
    @Override
    public String toString()
    {
        return Utils.bytesToHexString(bytes, 0, bytes.length);
    }
}
