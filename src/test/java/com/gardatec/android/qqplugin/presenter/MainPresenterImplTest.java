package com.gardatec.android.qqplugin.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardatec.android.qqplugin.activity.BusCardActivity;
import com.tencent.mobileqq.buscard.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.card.CardTaps;
import standin.card.SimulatedCard;
import standin.host.Host;
import standin.server.BusCardServer;

@RunWith(RobolectricTestRunner.class)
public class MainPresenterImplTest {

    private ActivityController<BusCardActivity> controller;
    private BusCardActivity page;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        controller = Robolectric.buildActivity(BusCardActivity.class, Host.launch(BusCardActivity.class)).setup();
        page = controller.get();
        assertTrue(Host.waitFor(() -> BusCardServer.calls().contains("nfcpay_query_orderlist"), 10000));
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    static SimulatedCard card(String city, String no, int balanceFen) {
        Properties p = new Properties();
        p.setProperty("city", city);
        p.setProperty("card_no", no);
        p.setProperty("balance", String.valueOf(balanceFen));
        p.setProperty("record.1", "20240518 174210 purchase 200 215000000101");
        return new SimulatedCard(p);
    }

    private String text(int id) {
        return String.valueOf(((TextView) page.findViewById(id)).getText());
    }

    private boolean shown(int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private boolean toast(String text) {
        return Host.waitFor(() -> ShadowToast.showedCustomToast(text, R.id.toast_msg), 8000);
    }

    /** Taps the card and waits for the whitelist's answer to be drawn. */
    private void read(SimulatedCard card) {
        int calls = BusCardServer.calls().size();
        CardTaps.tap(controller, card);
        assertTrue(Host.waitFor(() -> BusCardServer.calls().subList(calls, BusCardServer.calls().size())
                .contains("nfcpay_recharge_whitelist"), 10000));
        Host.settle(300);
    }

    /** Opens the amount popup, picks the amount and confirms. */
    private void pick(String amount) {
        page.findViewById(R.id.buscard_charge_balance_layout).performClick();
        Host.settle(100);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        NumberPicker picker = popup.getContentView().findViewById(R.id.pay_amount_selector);
        picker.setValue(picker.getMinValue() + Arrays.asList(picker.getDisplayedValues()).indexOf(amount));
        popup.getContentView().findViewById(R.id.confirmBtn).performClick();
        Host.settle(100);
    }

    /** The whitelist answer as the presenter's engine hands it over. */
    private void whitelistAnswers(String json) throws Exception {
        Field f = BusCardActivity.class.getDeclaredField("mPresenter");
        f.setAccessible(true);
        Object presenter = f.get(page);
        Field cb = MainPresenterImpl.class.getDeclaredField("mCallback");
        cb.setAccessible(true);
        Object callback = cb.get(presenter);
        for (Method m : callback.getClass().getDeclaredMethods()) {
            if (m.getName().equals("onWhiteListSuccessed")) {
                m.setAccessible(true);
                m.invoke(callback, null, new JSONObject(json));
            }
        }
    }

    private String hongbao() {
        return shown(R.id.buscard_charge_hongbao_layout) ? text(R.id.buscard_charge_hongbao_txt) : "";
    }

    @Test
    public void showsTheTappedCardAndItsTopUp() {
        read(card("2150", "2150000012345678", 1250));
        assertTrue(shown(R.id.layout_card));
        assertEquals("12.50", text(R.id.txt_card_balance));
        assertEquals("卡号：2150000012345678", text(R.id.card_no));
        assertEquals("港城交通卡", text(R.id.card_name));
        assertTrue(shown(R.id.confirm_pay_btn) && shown(R.id.pay_argeement_container));
        assertTrue(text(R.id.pay_agreement).contains("港城交通卡充值服务协议"));
        assertEquals("50元", text(R.id.tenpay_bus_charge_balance_text));
        assertTrue(toast("读卡成功"));

        read(card("3301", "3301000087654321", 30));
        assertEquals("0.30", text(R.id.txt_card_balance));
        assertEquals("卡号：3301000087654321", text(R.id.card_no));
        assertEquals("湖城一卡通", text(R.id.card_name));
        assertTrue(shown(R.id.confirm_pay_btn));
    }

    @Test
    public void capsTheDefaultAmountAtTheRoomLeftOnTheCard() {
        // limit 1000 yuan, 960 on the card: 40 of room, so 30 is the largest amount
        read(card("2150", "2150000012345678", 96000));
        assertEquals("30元", text(R.id.tenpay_bus_charge_balance_text));
        pick("50");
        assertTrue(toast("单次充值金额不能超过30元"));
        assertEquals("30元", text(R.id.tenpay_bus_charge_balance_text));
    }

    @Test
    public void unreadableCardsKeepTheDefaultPage() {
        // a city the configuration does not know
        CardTaps.tap(controller, card("9999", "9999000000000001", 100));
        assertTrue(toast("读卡失败，请将卡片贴紧手机背面"));
        // taken away before the reader connects
        SimulatedCard gone = card("2150", "2150000012345678", 100);
        android.content.Intent tap = CardTaps.intentFor(gone);
        CardTaps.remove(gone);
        controller.newIntent(tap);
        assertTrue(toast("读卡失败，请重新贴卡"));
        Host.settle(300);
        assertTrue(shown(R.id.layout_default));
        assertFalse(shown(R.id.layout_card));
        assertFalse(BusCardServer.calls().contains("nfcpay_recharge_whitelist"));
    }

    @Test
    public void anUnreadableCardAfterAReadOneAsksNoWhitelist() {
        read(card("2150", "2150000012345678", 1250));
        int whitelists = Collections.frequency(BusCardServer.calls(), "nfcpay_recharge_whitelist");
        CardTaps.tap(controller, card("9999", "9999000000000001", 100));
        assertTrue(toast("读卡失败，请将卡片贴紧手机背面"));
        assertFalse(Host.waitFor(() -> Collections.frequency(BusCardServer.calls(),
                "nfcpay_recharge_whitelist") > whitelists, 2000));
    }

    @Test
    public void aRefusedCardShowsThePayTipInsteadOfPay() {
        BusCardServer.failNext("nfcpay_recharge_whitelist", 66229403, "该卡暂不支持充值", null);
        read(card("2150", "2150000012345678", 1250));
        assertFalse(shown(R.id.confirm_pay_btn));
        assertTrue(shown(R.id.pay_flag_text_container));
        assertEquals("暂不支持该卡片充值", text(R.id.pay_flag_text));

        BusCardServer.failNext("nfcpay_recharge_whitelist", 66220001, "系统繁忙", null);
        read(card("2150", "2150000012345678", 1250));
        assertTrue(toast("系统繁忙"));
        assertFalse(shown(R.id.confirm_pay_btn) || shown(R.id.pay_flag_text_container));
    }

    @Test
    public void pickingAmountsUpdatesPayAndCouponAndTheAgreementGatesPay() {
        read(card("2150", "2150000012345678", 1250));
        // 50 is offered a move up to 100 (rule "5000" recommends "10000")
        assertEquals("充100元立减5元", hongbao());
        assertTrue(shown(R.id.buscard_charge_hongbao_use_txt));
        pick("100");
        assertEquals("100元", text(R.id.tenpay_bus_charge_balance_text));
        assertEquals("支付95.00元(抵扣5.00元)", hongbao());
        pick("30");
        assertEquals("30元", text(R.id.tenpay_bus_charge_balance_text));
        assertEquals("", hongbao());

        page.findViewById(R.id.pay_agree_image).performClick();
        assertFalse(page.findViewById(R.id.confirm_pay_btn).isEnabled());
        page.findViewById(R.id.pay_agree_image).performClick();
        assertTrue(page.findViewById(R.id.confirm_pay_btn).isEnabled());
    }

    @Test
    public void usingTheCouponSwitchesToTheRecommendedAmount() {
        read(card("2150", "2150000012345678", 1250));
        page.findViewById(R.id.buscard_charge_hongbao_use_txt).performClick();
        assertEquals("100.0元", text(R.id.tenpay_bus_charge_balance_text));
        assertEquals("支付95.00元(抵扣5.00元)", hongbao());
    }

    @Test
    public void couponRules() throws Exception {
        // 950 on the card: 50 is the largest amount, so a move up to 100 is not offered
        read(card("2150", "2150000012345678", 95000));
        assertEquals("50元", text(R.id.tenpay_bus_charge_balance_text));
        assertEquals("", hongbao());

        String ok = "{\"retcode\":\"0\",\"showflag\":\"1\",\"has_coupon\":\"1\",\"coupon_rule\":";
        // a match needs both its id and amount; else the entry's recommendation is used
        whitelistAnswers(ok + "'{\"5000\":{\"match\":{\"coupon_id\":\"H1\",\"coupon_amount\":\"\"},"
                + "\"recommend\":{\"recommend_amount\":\"3000\"},\"recommend_text\":\"改充30元\"},"
                + "\"3000\":{\"match\":{\"coupon_id\":\"H2\",\"coupon_amount\":\"150\"}}}'}");
        assertEquals("改充30元", hongbao());
        // a recommended amount whose rule has no match is taken without a coupon
        whitelistAnswers(ok + "'{\"5000\":{\"recommend\":{\"recommend_amount\":\"3000\"},\"recommend_text\":\"改充30元\"},"
                + "\"3000\":{}}'}");
        page.findViewById(R.id.buscard_charge_hongbao_use_txt).performClick();
        assertEquals("30.0元", text(R.id.tenpay_bus_charge_balance_text));
        assertEquals("", hongbao());
        pick("50");
        // a recommended amount without a rule of its own is not offered
        whitelistAnswers(ok + "'{\"5000\":{\"recommend\":{\"recommend_amount\":\"2000\"},\"recommend_text\":\"x\"}}'}");
        assertEquals("", hongbao());
        // the rule key is the amount in fen; no coupons at all hides the line
        whitelistAnswers(ok + "'{\"50\":{\"match\":{\"coupon_id\":\"H3\",\"coupon_amount\":\"100\"}}}'}");
        assertEquals("", hongbao());
        whitelistAnswers("{\"retcode\":\"0\",\"showflag\":\"1\",\"has_coupon\":\"0\",\"coupon_rule\":"
                + "'{\"5000\":{\"match\":{\"coupon_id\":\"H4\",\"coupon_amount\":\"100\"}}}'}");
        assertEquals("", hongbao());
    }
}
