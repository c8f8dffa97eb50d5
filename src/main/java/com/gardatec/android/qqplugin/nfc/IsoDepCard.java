/*
 * Wraps an IsoDep connection to send ISO 7816 APDUs and return ApduResponse objects. readRecord,
 * readLog and sendHex each build a command and pass it to transceiveChained. That method resends
 * with a corrected length and gathers continuation data until one complete response remains.
 * connect must be called before any command, and close ends the connection.
 */
package com.gardatec.android.qqplugin.nfc;

import android.nfc.tech.IsoDep;

import com.gardatec.android.qqplugin.util.Utils;

import java.io.IOException;
import java.util.Arrays;

public class IsoDepCard {
    private static final byte[] GET_RESPONSE = {0, -64, 0, 0, 0};
    private final IsoDep isoDep;
    private TagIdBytes tagId;

    public IsoDepCard(IsoDep isoDep) {
        this.isoDep = isoDep;
        this.tagId = new TagIdBytes(this.isoDep.getTag().getId());
    }

    public ApduResponse readRecord(int sfi, int index) {
        byte[] command = new byte[]{0, -78, (byte) index,
                (byte) (sfi << 3 | 0x4), 0};
        return new ApduResponse(transceiveChained(command));
    }

    public ApduResponse sendHex(String hex) {
        byte[] command = Utils.hexStringToBytes(hex);

        return new ApduResponse(transceiveChained(command));
    }

    public void connect() {
        try {
            this.isoDep.connect();
        } catch (Throwable e) {
            // sneakyThrow rethrows the checked exception unchanged; its return type only lets this
            // line use throw.
            throw sneakyThrow(e);
        }
    }

    public byte[] transceiveChained(byte[] command) {
        byte[] result;
        try {
            result = null;
            while (true) {
                byte[] response = this.isoDep.transceive(command);
                if (response == null)
                    return result;
                int swIndex = response.length - 2;
                // A response shorter than the two status bytes is returned as it is, replacing
                // anything gathered so far.
                if (swIndex < 0) {
                    return response;
                }
                // SW1为0x6C时，用SW2作为Le重发
                if (response[swIndex] == 108) {
                    // The last command byte is the expected length, so this edits the current
                    // command in place before resending it.
                    command[command.length - 1] = response[swIndex + 1];
                    continue;
                }

                if (result == null) {
                    result = response;
                } else {
                    // 覆盖上一段的状态字，拼接本次响应
                    int length = result.length;
                    // Example: 10 gathered bytes plus a 6-byte response give 14 bytes, because the
                    // old status bytes at positions 8 and 9 are overwritten.
                    result = Arrays.copyOf(result, swIndex + length);
                    int pos = length - 2;
                    for (byte b : response) {
                        result[pos] = b;
                        pos++;
                    }
                }
                // SW1为0x61时，继续取剩余数据
                if (response[swIndex] != 97) {
                    return result;
                }
                if (response[swIndex + 1] == 0) {
                    // With nothing left to fetch, the trailing status is rewritten as 90 00, so
                    // callers see success.
                    result[result.length - 2] = -112;
                    return result;
                }
                command = GET_RESPONSE.clone();
            }
        } catch (Throwable e) {
            // Any failure discards the partial data and returns the shared DEFAULT_RESPONSE array.
            result = ApduResponse.DEFAULT_RESPONSE;
        }
        return result;
    }

    public ApduResponse readLog(int sfi, int index) {
        byte[] command = new byte[]{0, -78, (byte) index,
                -44, 23};

        return new ApduResponse(transceiveChained(command));
    }

    public void close() throws IOException {
        this.isoDep.close();
    }

    // 不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
