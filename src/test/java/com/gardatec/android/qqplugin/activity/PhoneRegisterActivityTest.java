package com.gardatec.android.qqplugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardatec.android.qqplugin.util.DialogUtils;
import com.gardatec.android.qqplugin.util.Utils;
import com.tencent.mobileqq.buscard.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.host.Host;
import standin.phone.SmsInbox;
import standin.server.BusCardServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneRegisterActivityTest {

    private static final String PHONE = "13812345678";

    private PhoneRegisterActivity page;
    private EditText input;
    private View next;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        SmsInbox.install();
        BusCardActivity main = Robolectric.buildActivity(BusCardActivity.class,
                Host.launch(BusCardActivity.class)).setup().get();
        assertTrue(Host.waitFor(() -> BusCardServer.calls().contains("nfcpay_query_orderlist"), 10000));
        main.goToPhoneRegister("港城交通卡", 215000, null, "同意《实名服务协议》", null);
        page = Robolectric.buildActivity(PhoneRegisterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        input = page.findViewById(R.id.input_edittext);
        next = page.findViewById(R.id.confirm_next_btn);
    }

    private String askCode() {
        input.setText(PHONE);
        next.performClick();
        assertTrue(Host.waitFor(() -> BusCardServer.issuedCode(PHONE) != null, 10000));
        return BusCardServer.issuedCode(PHONE);
    }

    @Test
    public void theCodeFromTheInboxBindsTheNumberAndClosesThePage() {
        String code = askCode();
        assertTrue(((TextView) page.findViewById(R.id.tipstitle)).getText().toString().contains("138******78"));
        assertTrue(page.findViewById(R.id.phoneregister_bottom_not_receive_tx).isShown());
        SmsInbox.receive("10655", "您的验证码为" + code + "（10分钟内有效）", System.currentTimeMillis());
        assertTrue(Host.waitFor(() -> code.equals(input.getText().toString()), 5000));
        next.performClick();
        assertTrue(Host.waitFor(page::isFinishing, 10000));
        assertTrue(BusCardServer.calls().contains("bind_phone"));
    }

    @Test
    public void aWrongCodeShowsTheErrorDialogAndBackReturnsToTheNumber() {
        String code = askCode();
        input.setText(code.equals("000000") ? "111111" : "000000");
        next.performClick();
        assertTrue(Host.waitFor(() -> DialogUtils.getDialogWithOneOrTwoButton() != null
                && DialogUtils.getDialogWithOneOrTwoButton().isShowing(), 10000));
        assertEquals(page.getString(R.string.qb_tenpay_bus_phoneregister_verifycode_error),
                ((TextView) DialogUtils.getDialogWithOneOrTwoButton().findViewById(R.id.dialogText)).getText().toString());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(PHONE, input.getText().toString());
    }

    @Test
    public void resendIsLockedForSixtySecondsThenAsksForANewCode() {
        askCode();
        TextView resend = page.findViewById(R.id.tv_phone_reget);
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(resend.isEnabled());
        resend.performClick();
        assertTrue(Host.waitFor(() -> BusCardServer.calls().lastIndexOf("get_phone_code")
                > BusCardServer.calls().indexOf("get_phone_code"), 10000));
    }

    @Test
    public void onlyElevenDigitsStartingWithOneAndTheAgreementGetACode() {
        assertTrue(Utils.isMobileNumber(PHONE));
        for (String bad : new String[] {"1381234567", "138123456789", "23812345678", "+8613812345678", "138 1234 567"}) {
            assertFalse(bad, Utils.isMobileNumber(bad));
        }
        input.setText("23812345678");
        next.performClick();
        input.setText(PHONE);
        page.findViewById(R.id.phoneregister_bottom_agree_image).performClick();
        next.performClick();
        Host.settle(500);
        assertFalse(BusCardServer.calls().contains("get_phone_code"));
        assertEquals(View.GONE, page.findViewById(R.id.phoneregister_bottom_not_receive_tx).getVisibility());
    }

    @Test
    public void onlyARecentMessageWithTheCodeFormFillsTheCode() {
        askCode();
        SmsInbox.receive("10655", "您的验证码为654321（10分钟内有效）", System.currentTimeMillis() - 11 * 60 * 1000);
        SmsInbox.receive("10655", "订单号123456已发货", System.currentTimeMillis());
        Host.settle(300);
        assertEquals("", input.getText().toString());
        SmsInbox.receive("10655", "验证码 987654（请勿告诉他人）", System.currentTimeMillis());
        assertTrue(Host.waitFor(() -> "987654".equals(input.getText().toString()), 5000));
    }
}
