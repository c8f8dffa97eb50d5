package com.gardatec.android.qqplugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.gardatec.android.qqplugin.util.DialogUtils;
import com.tencent.mobileqq.buscard.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.host.Host;
import standin.server.BusCardServer;

@RunWith(RobolectricTestRunner.class)
public class BusCardActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    @Test
    public void opensTheCardPageWithTheServersConfigurationAndRecommendations() {
        BusCardActivity page = Robolectric.buildActivity(BusCardActivity.class,
                Host.launch(BusCardActivity.class)).setup().get();
        assertTrue(Host.waitFor(() -> BusCardServer.calls().contains("nfcpay_query_orderlist")
                && page.findViewById(R.id.layout_recommend).isShown(), 10000));
        assertEquals(2, ((AdapterView<?>) page.findViewById(R.id.list_recommend)).getAdapter().getCount());
        assertTrue(page.findViewById(R.id.layout_default).isShown());
        for (int before : new int[] {R.id.buscard_charge_balance_layout, R.id.pay_argeement_container, R.id.confirm_pay_btn}) {
            assertFalse(page.findViewById(before).isShown());
        }
        TextView right = page.findViewById(R.id.ivTitleBtnRightButton);
        assertEquals("充值记录", right.getText().toString());
        right.performClick();
        String url = shadowOf(page).getNextStartedActivity().getStringExtra("url");
        assertTrue(url, url.startsWith("https://nfc.gardatec.com/buscard/recharge_record.html"));
    }

    @Test
    public void initRetriesItsSessionErrorsThreeTimesThenSaysSystemError() {
        for (int i = 0; i < 4; i++) {
            BusCardServer.failNext("init_sdk", 66220101 + i % 3, "session", null);
        }
        BusCardActivity page = Robolectric.buildActivity(BusCardActivity.class,
                Host.launch(BusCardActivity.class)).setup().get();
        assertTrue(Host.waitFor(() -> ShadowToast.showedCustomToast(page.getString(R.string.qb_tenpay_bus_system_error),
                R.id.toast_msg), 15000));
        assertEquals(4, Collections.frequency(BusCardServer.calls(), "init_sdk"));
        assertFalse(BusCardServer.calls().contains("nfcpay_query_orderlist"));
    }

    @Test
    public void anEmptySkeyShowsTheTimeoutDialogWhoseButtonExits() {
        BusCardActivity page = Robolectric.buildActivity(BusCardActivity.class,
                Host.launch(BusCardActivity.class).putExtra("skey", "")).setup().get();
        assertTrue(Host.waitFor(() -> DialogUtils.getDialogWithOneOrTwoButton() != null
                && DialogUtils.getDialogWithOneOrTwoButton().isShowing(), 5000));
        assertTrue(BusCardServer.calls().isEmpty());
        DialogUtils.getDialogWithOneOrTwoButton().findViewById(R.id.dialogLeftBtn).performClick();
        assertTrue(Host.waitFor(page::isFinishing, 5000));
    }
}
