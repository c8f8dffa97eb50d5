package com.gardatec.android.qqplugin.presenter;

import static com.gardatec.android.qqplugin.activity.PayFlowTest.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gardatec.android.qqplugin.activity.BusCardActivity;
import com.gardatec.android.qqplugin.activity.PayFlowTest;
import com.gardatec.android.qqplugin.activity.RedepositActivity;
import com.gardatec.android.qqplugin.util.DialogUtils;
import com.tencent.mobileqq.buscard.R;

import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.card.CardTaps;
import standin.card.SimulatedCard;
import standin.host.Host;
import standin.server.BusCardServer;

@RunWith(RobolectricTestRunner.class)
public class ReloadPresenterImplTest {

    private SimulatedCard card;
    private ActivityController<BusCardActivity> cardPage;
    private ActivityController<RedepositActivity> reload;
    private Map<String, String> order;
    private int fee;

    /** The user paid for an order on the card page (the wallet told so by the test) and is on the reload page. */
    @Before
    public void setUp() throws Exception {
        card = SimulatedCard.fromFile("stubs/cards/sample.card");
        cardPage = PayFlowTest.openCardPage(card);
        reload = Robolectric.buildActivity(RedepositActivity.class,
                PayFlowTest.payAndGetReloadIntent(cardPage.get())).setup();
        order = BusCardServer.orders().get(0);
        fee = Integer.parseInt(order.get("total_fee"));
    }

    @After
    public void tearDown() {
        reload.destroy();
        cardPage.destroy();
    }

    private String title(int res) {
        return reload.get().getString(res) + "|";
    }

    /** Taps the card and waits for the dialog with that title. */
    private void tapUntilDialog(SimulatedCard c, int titleRes) {
        CardTaps.tap(reload, c);
        assertTrue(Host.waitFor(() -> dialogText().startsWith(title(titleRes)), 15000));
    }

    private void pressLeft() {
        DialogUtils.getDialogWithOneOrTwoButton().findViewById(R.id.dialogLeftBtn).performClick();
        Host.settle(100);
    }

    private int calls(String cgi) {
        return Collections.frequency(BusCardServer.calls(), cgi);
    }

    @Test
    public void tappingTheCardLoadsThePaidOrderStepByStep() {
        tapUntilDialog(card, R.string.qb_tenpay_bus_deposit_success_title);
        assertEquals(1250 + fee, card.getBalance());
        assertEquals(title(R.string.qb_tenpay_bus_deposit_success_title) + "港城交通卡充值成功，本次充入" + fee / 100
                + "元，卡内余额" + String.format("%.2f", (1250 + fee) / 100.0) + "元", dialogText());
        assertEquals(3, calls("qpay_nfc_load"));
        assertEquals("loaded", BusCardServer.orders().get(0).get("state"));
    }

    @Test
    public void anotherCardIsNotAllowedButTheOrdersCardStillLoads() {
        Properties p = new Properties();
        p.setProperty("city", "2150");
        p.setProperty("card_no", "2150000087654321");
        p.setProperty("balance", "1250");
        p.setProperty("record.1", "20240518 174210 purchase 200 215000000101");
        SimulatedCard other = new SimulatedCard(p);
        tapUntilDialog(other, R.string.qb_tenpay_bus_rechare_unallow_dialog_title);
        assertTrue(dialogText().contains(order.get("card_face_no")));
        assertEquals(0, calls("qpay_nfc_load"));
        assertEquals(1250, other.getBalance());
        pressLeft();
        tapUntilDialog(card, R.string.qb_tenpay_bus_deposit_success_title);
        assertEquals(1250 + fee, card.getBalance());
    }

    @Test
    public void failedLoadsOfferRetriesUpToTheCityLimitThenFailAndRefund() {
        for (int i = 0; i < 4; i++) {
            BusCardServer.failNext("qpay_nfc_load", 128220401, "圈存失败", null);
        }
        for (int retry = 0; retry < 3; retry++) {
            tapUntilDialog(card, R.string.qb_tenpay_bus_rechare_doubt_dialog_title);
            pressLeft();
        }
        assertEquals(0, calls("nfcpay_refund"));
        tapUntilDialog(card, R.string.qb_tenpay_bus_rechare_fail_dialog_title);
        assertTrue(Host.waitFor(() -> "refunded".equals(BusCardServer.orders().get(0).get("state")), 10000));
        assertEquals(1250, card.getBalance());
        pressLeft();
        Intent state = shadowOf(reload.get()).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq.activity.QQBrowserActivity", state.getComponent().getClassName());
        assertTrue(state.getStringExtra("url").startsWith("https://nfc.gardatec.com/buscard/order_state.html"));
        assertTrue(state.getStringExtra("url").contains("&transaction_id=" + order.get("transaction_id")));
    }

    @Test
    public void aPaidOrderNotYetLoadedOpensTheReloadPageOnTheNextLaunch() {
        ActivityController<BusCardActivity> again = Robolectric.buildActivity(BusCardActivity.class,
                Host.launch(BusCardActivity.class)).setup();
        assertTrue(Host.waitFor(() -> shadowOf(again.get()).peekNextStartedActivity() != null, 10000));
        Intent pending = shadowOf(again.get()).getNextStartedActivity();
        assertEquals(order.get("transaction_id"), pending.getStringExtra("orderId"));
        reload.destroy();
        reload = Robolectric.buildActivity(RedepositActivity.class, pending).setup();
        tapUntilDialog(card, R.string.qb_tenpay_bus_deposit_success_title);
        assertEquals(1250 + fee, card.getBalance());
        again.destroy();
    }

    @Test
    public void doubtfulLoadAsksForTheCardQueriesTheDoubtThenLoadsOnce() {
        BusCardServer.failNext("qpay_nfc_load", 128220402, "充值结果待确认", null);
        tapUntilDialog(card, R.string.qb_tenpay_bus_rechare_retry_dialog_title);
        pressLeft();
        tapUntilDialog(card, R.string.qb_tenpay_bus_rechare_doubt_dialog_title);
        assertEquals(1, calls("qpay_nfc_load_doubt"));
        pressLeft();
        tapUntilDialog(card, R.string.qb_tenpay_bus_deposit_success_title);
        assertEquals(1250 + fee, card.getBalance());
    }

    @Test
    public void aDoubtQueryThatGetsNoAnswerEndsInADialog() {
        BusCardServer.failNext("qpay_nfc_load", 128220402, "充值结果待确认", null);
        tapUntilDialog(card, R.string.qb_tenpay_bus_rechare_retry_dialog_title);
        pressLeft();
        BusCardServer.stop();
        tapUntilDialog(card, R.string.qb_tenpay_bus_rechare_doubt_dialog_title);
        assertEquals(1250, card.getBalance());
    }

    @Test
    public void undecidedDoubtShowsTheExceptionDialog() {
        BusCardServer.failNext("qpay_nfc_load", 128220402, "充值结果待确认", null);
        BusCardServer.failNext("qpay_nfc_load_doubt", 128920002, "充值结果待确认", null);
        tapUntilDialog(card, R.string.qb_tenpay_bus_rechare_retry_dialog_title);
        pressLeft();
        tapUntilDialog(card, R.string.qb_tenpay_bus_rechare_exception_dialog_title);
        assertEquals(1250, card.getBalance());
    }
}
