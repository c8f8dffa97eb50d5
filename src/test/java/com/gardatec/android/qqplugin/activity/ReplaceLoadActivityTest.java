package com.gardatec.android.qqplugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gardatec.android.qqplugin.util.DialogUtils;
import com.gardatec.android.qqplugin.util.QQCustomDialog;
import com.tencent.mobileqq.buscard.R;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.card.CardTaps;
import standin.card.SimulatedCard;
import standin.host.Host;
import standin.server.BusCardServer;

@RunWith(RobolectricTestRunner.class)
public class ReplaceLoadActivityTest {

    private String tx;
    private SimulatedCard card;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        tx = BusCardServer.addFriendOrder("2150000012345678", 215000, 1000);
        card = SimulatedCard.fromFile("stubs/cards/sample.card");
    }

    /** The start with one friend's order in the list: its tip opens the friend's-order page. */
    private ActivityController<ReplaceLoadActivity> openFromTip() {
        BusCardActivity main = Robolectric.buildActivity(BusCardActivity.class,
                Host.launch(BusCardActivity.class)).setup().get();
        assertTrue(Host.waitFor(() -> main.mTips != null, 10000));
        main.mTips.performClick();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ReplaceLoadActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<ReplaceLoadActivity> c = Robolectric.buildActivity(ReplaceLoadActivity.class, next).setup();
        assertTrue(Host.waitFor(() -> BusCardServer.calls().lastIndexOf("init_sdk") > 0, 10000));
        Host.settle(500);
        return c;
    }

    private static String dialogText(int id) {
        QQCustomDialog d = DialogUtils.getDialogWithOneOrTwoButton();
        return d != null && d.isShowing() ? ((TextView) d.findViewById(id)).getText().toString() : null;
    }

    @Test
    public void theTipOpensThePageThatLoadsTheOrderAndNotifiesSuccess() {
        // an earlier read of a card whose city refunds failed loads
        RuntimeEnvironment.getApplication().getSharedPreferences("buscard_pref", 0).edit()
                .putInt("SP_CACHE_REFUNDFLG", 1).commit();
        ActivityController<ReplaceLoadActivity> c = openFromTip();
        ReplaceLoadActivity page = c.get();
        assertEquals(View.GONE, page.findViewById(R.id.rebate_note).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.bottom_note_container).getVisibility());
        TextView cardNote = page.findViewById(R.id.dicard_note1), amountNote = page.findViewById(R.id.dicard_note2);
        assertTrue(cardNote.isShown() && amountNote.isShown());
        assertEquals("卡片：港城交通卡", cardNote.getText().toString());
        assertEquals("待充入金额：10元", amountNote.getText().toString());
        CardTaps.tap(c, card);
        assertTrue(Host.waitFor(() -> !BusCardServer.notifies().isEmpty(), 20000));
        Map<String, String> n = BusCardServer.notifies().get(0);
        assertEquals("2", n.get("order_status"));
        assertEquals(tx, n.get("transaction_id"));
        assertEquals("40", n.get("scene"));
        assertEquals("true", n.get("sign_ok"));
        assertEquals("loaded", BusCardServer.orders().get(0).get("state"));
        page.onBackPressed();
        assertTrue(Host.waitFor(() -> page.getString(R.string.qb_tenpay_bus_friend_reload_leave_dialog_text)
                .equals(dialogText(R.id.dialogText)), 5000));
        assertFalse(page.isFinishing());
        DialogUtils.getDialogWithOneOrTwoButton().findViewById(R.id.dialogLeftBtn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void openedWithTheHostsOptionsTheNotifyCarriesTheSignedQrString() throws Exception {
        Robolectric.buildActivity(BusCardActivity.class, Host.launch(BusCardActivity.class)).setup();
        assertTrue(Host.waitFor(() -> BusCardServer.calls().contains("nfcpay_query_orderlist"), 10000));
        String options = new JSONObject().put("transaction_id", tx).put("card_face_no", "2150000012345678")
                .put("card_name", "港城交通卡").put("total_fee", 1000).put("city_code", 215000)
                .put("qrstring", "qr=a&b").toString();
        ActivityController<ReplaceLoadActivity> c = Robolectric.buildActivity(ReplaceLoadActivity.class,
                new Intent().putExtra("options", options)).setup();
        assertTrue(Host.waitFor(() -> BusCardServer.calls().lastIndexOf("init_sdk") > 0, 10000));
        Host.settle(500);
        CardTaps.tap(c, card);
        assertTrue(Host.waitFor(() -> !BusCardServer.notifies().isEmpty(), 20000));
        assertEquals("qr=a&b", BusCardServer.notifies().get(0).get("qrstring"));
        assertEquals("true", BusCardServer.notifies().get(0).get("sign_ok"));
    }

    @Test
    public void aLoadLeftUndecidedNotifiesTheException() {
        BusCardServer.failNext("qpay_nfc_load", 128220402, "充值结果待确认", null);
        BusCardServer.failNext("qpay_nfc_load_doubt", 128920002, "充值结果待确认", null);
        ActivityController<ReplaceLoadActivity> c = openFromTip();
        ReplaceLoadActivity page = c.get();
        CardTaps.tap(c, card);
        assertTrue(Host.waitFor(() -> page.getString(R.string.qb_tenpay_bus_rechare_retry_dialog_msg)
                .equals(dialogText(R.id.dialogText)), 10000));
        DialogUtils.getDialogWithOneOrTwoButton().findViewById(R.id.dialogLeftBtn).performClick();
        CardTaps.tap(c, card);
        assertTrue(Host.waitFor(() -> !BusCardServer.notifies().isEmpty(), 10000));
        assertEquals("6", BusCardServer.notifies().get(0).get("order_status"));
        assertEquals(page.getString(R.string.qb_tenpay_bus_rechare_exception_dialog_title),
                dialogText(R.id.dialogTitle));
    }
}
