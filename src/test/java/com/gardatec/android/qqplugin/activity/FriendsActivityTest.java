package com.gardatec.android.qqplugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import com.gardatec.android.qqplugin.nfc.NfcManager;
import com.gardatec.android.qqplugin.util.DialogUtils;
import com.tencent.mobileqq.buscard.R;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import standin.card.CardTaps;
import standin.card.SimulatedCard;
import standin.host.Host;
import standin.server.BusCardServer;

@RunWith(RobolectricTestRunner.class)
public class FriendsActivityTest {

    private static final String OPTIONS = "{\"cardinfo_url\":\"" + BusCardServer.CARD_INFO_URL
            + "\",\"qrstring\":\"qr=a&b\",\"referer\":\"friend\"}";

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    @After
    public void tearDown() {
        NfcManager.isSupportNfc = true;
    }

    /** Opens the page with the options, taps the card and returns the URL the browser got. */
    private Uri tap(SimulatedCard card) {
        ActivityController<FriendsActivity> c = Robolectric.buildActivity(FriendsActivity.class,
                Host.launch(FriendsActivity.class).putExtra("options", OPTIONS)).setup();
        assertTrue(Host.waitFor(() -> BusCardServer.calls().contains("init_sdk"), 10000));
        Host.settle(500);
        CardTaps.tap(c, card);
        assertTrue(Host.waitFor(c.get()::isFinishing, 10000));
        Intent browser = shadowOf(c.get()).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq.activity.QQBrowserActivity", browser.getComponent().getClassName());
        Uri url = Uri.parse(browser.getStringExtra("url"));
        assertTrue(url.toString().startsWith(BusCardServer.CARD_INFO_URL + "?"));
        assertEquals("qr=a&b", url.getQueryParameter("qrstring"));
        return url;
    }

    @Test
    public void aTappedCardOpensTheSignedCardInfoPage() throws Exception {
        Uri url = tap(SimulatedCard.fromFile("stubs/cards/sample.card"));
        assertEquals("2150000012345678", url.getQueryParameter("card_face_no"));
        assertEquals("21500000123456789000", url.getQueryParameter("card_inner_no"));
        assertEquals("12.50", url.getQueryParameter("card_balance"));
        assertEquals("20", url.getQueryParameter("scene"));
        TreeMap<String, String> signed = new TreeMap<>();
        for (String name : url.getQueryParameterNames()) {
            if (!name.equals("sign")) {
                signed.put(name, url.getQueryParameter(name));
            }
        }
        StringBuilder src = new StringBuilder();
        signed.forEach((k, v) -> src.append(src.length() > 0 ? "&" : "").append(k).append('=').append(v));
        byte[] md5 = MessageDigest.getInstance("MD5").digest((src + "&key=YOUR_SIGN_KEY").getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), url.getQueryParameter("sign"));
    }

    @Test
    public void aCardOfNoKnownCityOpensThePageWithoutCardFields() {
        Properties p = new Properties();
        p.setProperty("city", "9999");
        p.setProperty("card_no", "9999000012345678");
        p.setProperty("balance", "100");
        Uri url = tap(new SimulatedCard(p));
        assertEquals("21", url.getQueryParameter("scene"));
        assertNull(url.getQueryParameter("card_face_no"));
    }

    @Test
    public void withoutNfcADialogShowsAndItsButtonClosesThePage() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, false);
        ShadowNfcAdapter.setNfcHardwareExists(false);
        FriendsActivity page = Robolectric.buildActivity(FriendsActivity.class,
                Host.launch(FriendsActivity.class).putExtra("options", OPTIONS)).setup().get();
        assertTrue(Host.waitFor(() -> DialogUtils.getDialogWithOneOrTwoButton() != null
                && DialogUtils.getDialogWithOneOrTwoButton().isShowing(), 5000));
        assertEquals(page.getString(R.string.qb_tenpay_bus_nfc_no_support_msg), ((TextView)
                DialogUtils.getDialogWithOneOrTwoButton().findViewById(R.id.dialogText)).getText().toString());
        DialogUtils.getDialogWithOneOrTwoButton().findViewById(R.id.dialogLeftBtn).performClick();
        assertTrue(page.isFinishing());
    }
}
