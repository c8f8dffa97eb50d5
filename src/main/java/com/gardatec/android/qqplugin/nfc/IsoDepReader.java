/*
 * Sends APDUs to an ISO-DEP card and assembles complete replies. Every command builder, and
 * sendHex for hex text, goes through transceiveChained. That method resends with a corrected Le on
 * 6C XX and keeps issuing GET RESPONSE on 61 XX, joining the data into one reply that ends with
 * the last status word. The bytes are wrapped in ApduResponse, which turns a null reply into 6F00.
 * connect must succeed before any command is sent, and close ends the session.
 */
package com.gardatec.android.qqplugin.nfc;

import android.nfc.tech.IsoDep;

import com.gardatec.android.qqplugin.util.Utils;

import java.io.IOException;
import java.util.Arrays;

/**
 * IsoDep读卡器，负责发送APDU
 */
public final class IsoDepReader
{
    /**
     * GET RESPONSE with Le 00, used to fetch the data a card has announced with SW1 0x61.
     */
    private static final byte[] GET_RESPONSE_APDU = new byte[] { 0x00, (byte) 0xC0, 0x00, 0x00, 0x00 };
    
    private final IsoDep isoDep;
    
    private TagIdBytes tagInfo;
    
    public IsoDepReader(IsoDep isoDep)
    {
        this.isoDep = isoDep;
        tagInfo = new TagIdBytes(isoDep.getTag().getId());
    }
    
    /**
     * 读记录指令
     * 
     * @param sfi
     *            短文件标识
     * @param recordNo
     *            记录号
     * @return
     */
    public ApduResponse readRecord(int sfi, int recordNo)
    {
        // P2 places the short file id in the top five bits and sets 4 to mark P1 as a record
        // number; for sfi 1 this gives 0x0C.
        byte p2 = (byte) ((byte) (sfi << 3) | 4);
        byte[] apdu = new byte[] { 0x00, (byte) 0xB2, (byte) recordNo, p2, 0x00 };
        return new ApduResponse(transceiveChained(apdu));
    }
    
    /**
     * 发送APDU
     * 
     * @param hexApdu
     *            十六进制指令
     * @return
     */
    public ApduResponse sendHex(String hexApdu)
    {
        byte[] apdu = Utils.hexStringToBytes(hexApdu);
        return new ApduResponse(transceiveChained(apdu));
    }
    
    /**
     * 连接TAG
     */
    public void connect()
    {
        try
        {
            isoDep.connect();
        }
        catch (Throwable e)
        {
            // rethrow lets the checked IOException from connect escape unchanged without a throws
            // clause.
            throw rethrow(e);
        }
    }
    
    /**
     * 发送APDU，处理0x6C(重设Le)与0x61(取剩余数据)状态字
     */
    public byte[] transceiveChained(byte[] apdu)
    {
        
        byte[] result = null;
        
        try
        {
            
            while (true)
            {
                
                byte[] data0 = isoDep.transceive(apdu);
                
                if (data0 == null)
                {
                    break;
                }
                
                int sw1Index = data0.length - 2;
                if (sw1Index < 0)
                {
                    result = data0;
                    break;
                }
                
                if (data0[sw1Index] == 0x6c)
                {
                    // On 6C XX the card asks for Le = XX, so the last byte is overwritten and the
                    // same command is resent. This changes the caller's array.
                    apdu[apdu.length - 1] = data0[sw1Index + 1];
                }
                else
                {
                    if (result == null)
                    {
                        result = data0;
                    }
                    else
                    {
                        
                        // Grows the array by the new data length and copies the new reply over the
                        // old status word. For example, 10 data bytes plus 61 05 (12 bytes) joined
                        // with 5 data bytes plus 90 00 gives 15 data bytes plus 90 00.
                        int index1 = result.length;
                        
                        result = Arrays.copyOf(result, index1 + sw1Index);
                        
                        for (int d = index1 - 2, i = 0; i < data0.length; d++, i++)
                        {
                            
                            result[d] = data0[i];
                        }
                    }
                    
                    if (data0[sw1Index] == 0x61)
                    {
                        // 61 00 ends the chain, and the status is rewritten to 9000.
                        if (data0[sw1Index + 1] == 0x00)
                        {
                            result[result.length - 2] = (byte) 0x90;
                            result[result.length - 1] = 0x00;
                            break;
                        }
                        // A clone is used so that a later 6C correction, which writes into apdu,
                        // never changes the shared constant.
                        apdu = GET_RESPONSE_APDU.clone();
                    }
                    else
                    {
                        break;
                    }
                }
            }
        }
        catch (Throwable e)
        {
            // Any transfer failure, including a lost tag, discards even partial data and yields
            // 6F00.
            result = ApduResponse.DEFAULT_RESPONSE;
        }
        
        return result;
    }
    
    /**
     * 读余额指令
     * 
     * @param sfi
     * @param recordNo
     * @return
     */
    public ApduResponse readBalanceRecord(int sfi, int recordNo)
    {
        // P2 0xD4 follows the readRecord layout with file id 26 in the top bits and the
        // record-number flag 4. Le 0x17 requests 23 bytes.
        byte p2 = (byte) 0xd4;
        
        byte[] apduCommand = new byte[] { 0x00, (byte) 0xB2, (byte) recordNo, p2, 0x17 };// 0x17=23
        return new ApduResponse(transceiveChained(apduCommand));
    }
    
    /**
     * 判断TAG是否已链接
     * 
     * @return 返回TAG是否已链接
     */
    public boolean isConnected()
    {
        return isoDep.isConnected();
    }
    
    /**
     * 关闭连接
     * 
     * @throws IOException
     */
    public void close() throws IOException
    {
        isoDep.close();
    }
    
    /**
     * 不声明受检异常而抛出原异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased at run time, so the original throwable is thrown as it is. The
        // return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
    
}
