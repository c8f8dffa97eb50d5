package com.gardatec.android.qqplugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.tencent.mobileqq.activity.QQBrowserActivity;
import com.tencent.mobileqq.buscard.R;
import com.gardatec.android.qqplugin.entity.HongBaoEntity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.host.Host;

@RunWith(RobolectricTestRunner.class)
public class SelectHongbaoActivityTest {

    private SelectHongbaoActivity page;
    private ListView list;

    private static HongBaoEntity coupon(String id, String amount) {
        return new HongBaoEntity(JsonParser.parseString("{\"id\":\"" + id + "\",\"amount\":\"" + amount
                + "\",\"name\":\"红包" + id + "\",\"invalid_time_text\":\"2099-12-31到期\"}").getAsJsonObject());
    }

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        ArrayList<HongBaoEntity> coupons = new ArrayList<HongBaoEntity>();
        coupons.add(coupon("c1", "200"));
        coupons.add(coupon("c2", "500"));
        Intent intent = Host.launch(SelectHongbaoActivity.class).putExtra(SelectHongbaoActivity.HONGBAO_SELECTED, coupons.get(0))
                .putParcelableArrayListExtra(SelectHongbaoActivity.HONGBAO_LIST, coupons);
        page = Robolectric.buildActivity(SelectHongbaoActivity.class, intent).setup().visible().get();
        list = (ListView) page.findViewById(R.id.select_listview);
        Host.settle(50);
    }

    private HongBaoEntity result() {
        ShadowActivity shadow = shadowOf(page);
        assertEquals(SelectHongbaoActivity.STARTPAGE_RESULTCODE, shadow.getResultCode());
        assertTrue(page.isFinishing());
        return shadow.getResultIntent().getParcelableExtra("result");
    }

    @Test
    public void listsTheCouponsAndReturnsTheChosenOne() {
        assertEquals(2, list.getChildCount());
        assertEquals("5.00", ((TextView) list.getChildAt(1).findViewById(R.id.balance_tx)).getText().toString());
        assertTrue(list.getChildAt(0).findViewById(R.id.qb_choose).isSelected());
        list.getChildAt(1).findViewById(R.id.content_layout).performClick();
        page.findViewById(R.id.ivTitleBtnLeft).performClick();
        assertEquals("c2", result().id);
    }

    @Test
    public void notUseReturnsNone() {
        page.findViewById(R.id.ivTitleBtnRightButton).performClick();
        assertNull(result());
    }

    @Test
    public void rulesLinkOpensTheH5Page() {
        page.findViewById(R.id.hongbao_tipstitle).performClick();
        Intent browser = shadowOf(page).getNextStartedActivity();
        Robolectric.buildActivity(QQBrowserActivity.class, browser).setup();
        assertTrue(QQBrowserActivity.lastUrl, QQBrowserActivity.lastUrl.startsWith("http://act.nfc.wallet.example/coupon/redbag_rule.html?"));
    }
}
