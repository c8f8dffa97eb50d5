package com.gardatec.android.qqplugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.tencent.mobileqq.buscard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.host.Host;
import standin.server.BusCardServer;

@RunWith(RobolectricTestRunner.class)
public class BusCardActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    @Test
    public void opensTheCardPageWithTheHostExtras() {
        ActivityController<BusCardActivity> c = Robolectric.buildActivity(BusCardActivity.class,
                Host.launch(BusCardActivity.class)).setup();
        BusCardActivity page = c.get();
        assertTrue(Host.waitFor(() -> BusCardServer.calls().contains("nfcpay_query_orderlist")
                && page.findViewById(R.id.layout_recommend).getVisibility() == View.VISIBLE, 10000));
        System.out.println("CALLS " + BusCardServer.calls());
        System.out.println("TITLE " + ((TextView) page.findViewById(R.id.ivTitleName)).getText());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_default).getVisibility());
    }
}
