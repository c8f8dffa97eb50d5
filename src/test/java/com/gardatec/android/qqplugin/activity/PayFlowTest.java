package com.gardatec.android.qqplugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gardatec.android.qqplugin.util.DialogUtils;
import com.tencent.mobileqq.activity.PayBridgeActivity;
import com.tencent.mobileqq.buscard.R;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import standin.card.CardTaps;
import standin.card.SimulatedCard;
import standin.host.Host;
import standin.server.BusCardServer;

@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {

    private ActivityController<BusCardActivity> controller;
    private BusCardActivity page;

    @Before
    public void setUp() throws Exception {
        controller = openCardPage(SimulatedCard.fromFile("stubs/cards/sample.card"));
        page = controller.get();
    }

    /** The card page as the host opens it, with the card read and the server's whitelist shown. */
    public static ActivityController<BusCardActivity> openCardPage(SimulatedCard card) throws Exception {
        Host.prepare();
        // The pages' endless view animations would keep the main looper busy in Host.waitFor.
        ShadowChoreographer.setPaused(true);
        PayBridgeActivity.lastRequest = null;
        ActivityController<BusCardActivity> c = Robolectric.buildActivity(BusCardActivity.class,
                Host.launch(BusCardActivity.class)).setup();
        assertTrue(Host.waitFor(() -> BusCardServer.calls().contains("nfcpay_query_orderlist"), 10000));
        CardTaps.tap(c, card);
        assertTrue(Host.waitFor(() -> BusCardServer.calls().contains("nfcpay_recharge_whitelist")
                && c.get().findViewById(R.id.confirm_pay_btn).getVisibility() == View.VISIBLE, 10000));
        Host.settle(300);
        return c;
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** Taps the pay button; returns the order the server made for the token the wallet got. */
    public static Map<String, String> pay(Activity page) throws Exception {
        String before = PayBridgeActivity.lastRequest;
        View pay = page.findViewById(R.id.confirm_pay_btn);
        if (!pay.isEnabled()) {
            page.findViewById(R.id.pay_agree_image).performClick();
        }
        pay.performClick();
        assertTrue(Host.waitFor(() -> PayBridgeActivity.lastRequest != null && PayBridgeActivity.lastRequest != before,
                10000));
        return BusCardServer.orderByToken(new JSONObject(PayBridgeActivity.lastRequest).getString("tokenId"));
    }

    /** The host opens its wallet for the plug-in's request and hands the wallet's answer back. */
    public static void walletAnswers(Activity page) {
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).getNextStartedActivity();
        PayBridgeActivity wallet = Robolectric.buildActivity(PayBridgeActivity.class, request.intent).setup().get();
        shadowOf(page).receiveResult(request.intent, shadowOf(wallet).getResultCode(), shadowOf(wallet).getResultIntent());
    }

    /** Pays for an order (the wallet told by the test's own call) and returns the reload page's intent. */
    public static Intent payAndGetReloadIntent(Activity page) throws Exception {
        Map<String, String> order = pay(page);
        assertTrue(BusCardServer.markPaid(order.get("transaction_id")));
        PayBridgeActivity.payNextOrder(order.get("transaction_id"), order.get("card_face_no"), order.get("total_fee"),
                Integer.parseInt(order.get("city_code")));
        walletAnswers(page);
        return shadowOf(page).getNextStartedActivity();
    }

    public static String dialogText() {
        Dialog d = DialogUtils.getDialogWithOneOrTwoButton();
        if (d == null || !d.isShowing()) {
            return "";
        }
        return ((TextView) d.findViewById(R.id.dialogTitle)).getText() + "|"
                + ((TextView) d.findViewById(R.id.dialogText)).getText();
    }

    @Test
    public void paysWithTheServersTokenAndOpensTheReloadPageOnlyWhenPaid() throws Exception {
        Map<String, String> unpaid = pay(page);
        assertNotNull(unpaid);
        walletAnswers(page);
        Host.settle(200);
        assertFalse(page.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("unpaid", BusCardServer.orderByToken(unpaid.get("token_id")).get("state"));

        Intent reload = payAndGetReloadIntent(page);
        Map<String, String> paid = BusCardServer.orders().get(1);
        assertEquals(RedepositActivity.class.getName(), reload.getComponent().getClassName());
        assertEquals(paid.get("transaction_id"), reload.getStringExtra("orderId"));
        assertEquals(paid.get("card_face_no"), reload.getStringExtra("cardNo"));
        assertEquals(paid.get("total_fee"), reload.getStringExtra("totalFee"));
        assertEquals(Integer.parseInt(paid.get("city_code")), reload.getIntExtra("cityNo", 0));
        assertTrue(reload.getBooleanExtra("isPay", false));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPaidAnswerWithAnEmptyFieldStillOpensTheReloadPage() throws Exception {
        Map<String, String> order = pay(page);
        PayBridgeActivity.payNextOrder(order.get("transaction_id"), "", order.get("total_fee"),
                Integer.parseInt(order.get("city_code")));
        walletAnswers(page);
        Intent reload = shadowOf(page).getNextStartedActivity();
        assertEquals(order.get("transaction_id"), reload.getStringExtra("orderId"));
        assertEquals("", reload.getStringExtra("cardNo"));
    }

    @Test
    public void orderFailuresOpenPhoneVerificationOrShowTheServersMessage() throws Exception {
        BusCardServer.failNext("nfcpay_putorder", 125420086, "请先验证手机号", null);
        page.findViewById(R.id.confirm_pay_btn).performClick();
        assertTrue(Host.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null, 10000));
        Intent phone = shadowOf(page).getNextStartedActivity();
        assertEquals(PhoneRegisterActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals(215000, phone.getIntExtra("citycode", 0));

        BusCardServer.failNext("nfcpay_putorder", 66220001, "充值金额不正确", null);
        page.findViewById(R.id.confirm_pay_btn).performClick();
        assertTrue(Host.waitFor(() -> ShadowToast.showedCustomToast("充值金额不正确", R.id.toast_msg), 10000));
        assertNull(PayBridgeActivity.lastRequest);
        assertFalse(page.isFinishing());
    }

    @Test
    public void orderRetresultShowsTheServersDialogWhoseButtonRoutes() throws Exception {
        String retresult = "{\"modelid\":2,\"tipsinfo\":{\"title\":\"卡片已绑定\",\"firstcontent\":\"城市${citycode}\","
                + "\"leftbutton\":{\"text\":\"查看\",\"action\":\"tmast://webview?url=SP_GO_DISBUND_LIST\"}}}";
        BusCardServer.failNext("nfcpay_putorder", 125420085, "卡片已绑定", retresult);
        page.findViewById(R.id.confirm_pay_btn).performClick();
        assertTrue(Host.waitFor(() -> dialogText().startsWith("卡片已绑定"), 10000));
        assertEquals("卡片已绑定|城市215000", dialogText());
        DialogUtils.getDialogWithOneOrTwoButton().findViewById(R.id.dialogLeftBtn).performClick();
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq.activity.QQBrowserActivity", browser.getComponent().getClassName());
        assertTrue(browser.getStringExtra("url"), browser.getStringExtra("url").endsWith("&city_code=215000"));
    }
}
