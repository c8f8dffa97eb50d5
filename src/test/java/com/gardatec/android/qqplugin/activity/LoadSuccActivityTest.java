package com.gardatec.android.qqplugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.mobileqq.activity.QQBrowserActivity;
import com.tencent.mobileqq.buscard.R;
import com.gardatec.android.qqplugin.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.host.Host;

@RunWith(RobolectricTestRunner.class)
public class LoadSuccActivityTest {

    private static final String ACT = "https://act.nfc.wallet.example/share.html";
    private static final String IMG = "https://nfc.gardatec.com/images/act.png";

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        RuntimeEnvironment.getApplication().getSharedPreferences("buscard_pref", 0).edit()
                .putString("SP_CACHE_SKEY", Host.SKEY).putString("SP_CACHE_UIN", Host.UIN).commit();
    }

    private static String act(String showType, String shareType, String img) {
        return "{\"show_type\":\"" + showType + "\",\"share_type\":\"" + shareType + "\",\"act_img_url\":\"" + img
                + "\",\"act_url\":\"" + ACT + "\",\"btn_text\":\"去分享\"}";
    }

    private static LoadSuccActivity open(String... acts) {
        Intent intent = Host.launch(LoadSuccActivity.class).putExtra("fee", "20").putExtra("succ_msg", "卡内余额32.50元")
                .putExtra("from", "BusCardActivity");
        if (acts.length > 0) {
            intent.putExtra("act_info", "[" + String.join(",", acts) + "]");
        }
        LoadSuccActivity page = Robolectric.buildActivity(LoadSuccActivity.class, intent).setup().get();
        Host.settle(100);
        return page;
    }

    private static String text(LoadSuccActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String shared() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXAPI")) {
            if (item.msg.startsWith("sendReq")) {
                return item.msg;
            }
        }
        return null;
    }

    /** The page went back to the card page with the stored account. */
    private static void backToCardPage(LoadSuccActivity page) {
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(BusCardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Host.SKEY, next.getStringExtra("skey"));
        assertEquals(Host.UIN, next.getStringExtra("uin"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void showsFeeAndBalanceAndTheH5ButtonOpensTheBrowserOnce() {
        LoadSuccActivity page = open(act("btn", "h5page", ""));
        assertEquals("20.00元", text(page, R.id.amount));
        assertEquals("卡内余额32.50元", text(page, R.id.new_balance));
        assertEquals("去分享", text(page, R.id.pay_success_btn));
        page.findViewById(R.id.pay_success_btn).performClick();
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(QQBrowserActivity.class.getName(), browser.getComponent().getClassName());
        Robolectric.buildActivity(QQBrowserActivity.class, browser).setup();
        assertTrue(QQBrowserActivity.lastUrl, QQBrowserActivity.lastUrl.startsWith(ACT + "?"));
        assertFalse(page.isFinishing());
        page.findViewById(R.id.pay_success_btn).performClick();
        backToCardPage(page);
    }

    @Test
    public void qrCodeTypeAsksTheHostAndSharesToTheChatApp() {
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.tencent.mm";
        chat.versionName = "6.5.8";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(chat);
        LoadSuccActivity page = open(act("text", "qrcode_center", IMG));
        assertEquals(View.VISIBLE, page.findViewById(R.id.aty_link_text).getVisibility());
        page.findViewById(R.id.aty_link_text).performClick();
        assertTrue(Host.waitFor(() -> shared() != null, 10000));
        assertTrue(shared(), shared().contains("image="));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsHideTheirViews() {
        Intent intent = Host.launch(LoadSuccActivity.class).putExtra("from", "FriendsActivity")
                .putExtra("act_info", "[" + act("text", "qrcode_center", "") + "]");
        LoadSuccActivity page = Robolectric.buildActivity(LoadSuccActivity.class, intent).setup().get();
        assertEquals(View.GONE, page.findViewById(R.id.amount).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.new_balance).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.aty_link_text).getVisibility());
        assertEquals(page.getString(R.string.qb_tenpay_btn_complete), text(page, R.id.pay_success_btn));
    }

    @Test
    public void qrCodeWithoutImageGoesBackToTheCardPage() {
        LoadSuccActivity page = open(act("btn", "qrcode_leftbottom", ""));
        page.findViewById(R.id.pay_success_btn).performClick();
        backToCardPage(page);
    }

    @Test
    public void closeAndBackGoToTheCardPage() {
        LoadSuccActivity page = open();
        page.findViewById(R.id.ivTitleBtnRightButton).performClick();
        backToCardPage(page);
        page = open();
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        backToCardPage(page);
    }

    @Test
    public void thePlugInsExitClosesThePage() {
        LoadSuccActivity page = open();
        Utils.notifyToExit(page);
        assertTrue(page.isFinishing());
    }
}
