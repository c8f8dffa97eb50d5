package com.gardatec.android.qqplugin.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.gardatec.android.qqplugin.nfc.Iso7816.Response;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlgorithmUtilTest {

    private final AlgorithmUtil alg = new AlgorithmUtil();

    private static Response rsp(String hex) {
        return new Response(Utils.hexStringToBytes(hex));
    }

    @Test
    public void balanceIsFenAsYuanWithTheOverdraftBitTakenOff() {
        assertEquals("12.50", alg.parseBalance(rsp("000004E29000"), 0, 4));
        assertEquals("-1.00", alg.parseBalance(rsp("FFFFFF9C9000"), 0, 4));
        assertEquals("1.00", alg.parseBalance(rsp("800000649000"), 0, 4));
    }

    @Test
    public void cardNumberAndCityAreHexRangesOfTheIssuerFile() {
        Response ef15 = rsp("2150000000000000000001012150000012345678202001012035123100009000");
        assertEquals("2150", alg.offset(ef15, 0, 4));
        assertEquals("2150000012345678", alg.offset(ef15, 24, 40));
    }

    @Test
    public void logRecordsGiveSignedAmountsAndDropEmptyOnes() {
        ArrayList<byte[]> log = new ArrayList<byte[]>();
        // seq(2) overdraft(3) amount(4) type(1) terminal(6) date(4) time(3)
        log.add(Utils.hexStringToBytes("0001000000000000C806215000000101202405181742" + "10"));
        log.add(Utils.hexStringToBytes("000200000000001388022150000000012024051512" + "0005"));
        log.add(Utils.hexStringToBytes("0003000000000000000621500000010120240514190244"));
        log.add(Utils.hexStringToBytes("0004000005000000960921500000010320240513080910"));
        assertArrayEquals(new String[] {"2024.05.18 17:42:10 -200 [215000000101]",
                "2024.05.15 12:00:05 +5000 [215000000001]",
                "2024.05.13 08:09 -150 [o:5] [215000000103]"}, alg.parseTransLog(log));
    }
}
