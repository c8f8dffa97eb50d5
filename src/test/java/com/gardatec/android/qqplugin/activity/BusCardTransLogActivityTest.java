package com.gardatec.android.qqplugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mobileqq.buscard.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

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
public class BusCardTransLogActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    private static List<String> rows(BusCardTransLogActivity logs) {
        ListView list = logs.findViewById(R.id.list_record);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.txt_trans_time)).getText() + " "
                    + ((TextView) row.findViewById(R.id.txt_trans_type)).getText() + " "
                    + ((TextView) row.findViewById(R.id.txt_trans_amount)).getText());
        }
        return out;
    }

    @Test
    public void listsTheCardsRecordsNewestFirstWithoutRepeatsAndMarksTopUps() {
        ActivityController<BusCardActivity> c = Robolectric.buildActivity(BusCardActivity.class,
                Host.launch(BusCardActivity.class)).setup();
        BusCardActivity page = c.get();
        assertTrue(Host.waitFor(() -> BusCardServer.calls().contains("nfcpay_query_orderlist"), 10000));
        Properties p = new Properties();
        p.setProperty("city", "2150");
        p.setProperty("card_no", "2150000012345678");
        p.setProperty("balance", "1250");
        p.setProperty("record.1", "20240518 121000 purchase 200 215000000101");
        p.setProperty("record.2", "20240518 081530 purchase 200 215000000102");
        p.setProperty("record.3", "20240518 081530 purchase 200 215000000102");
        p.setProperty("record.4", "20240515 120005 load 5000 215000000001");
        p.setProperty("record.5", "20240516 190244 purchase 150 215000000103");
        CardTaps.tap(c, new SimulatedCard(p));
        assertTrue(Host.waitFor(() -> page.findViewById(R.id.layout_card).isShown(), 10000));

        page.findViewById(R.id.txt_card_log).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(BusCardTransLogActivity.class.getName(), open.getComponent().getClassName());
        BusCardTransLogActivity logs = Robolectric.buildActivity(BusCardTransLogActivity.class, open).setup().get();
        List<String> expected = new ArrayList<String>();
        expected.add("2024.05.18  12:10:00 消费 -2.00元");
        expected.add("2024.05.18  08:15:30 消费 -2.00元");
        expected.add("2024.05.16  19:02:44 消费 -1.50元");
        expected.add("2024.05.15  12:00:05 充值 +50.00元");
        assertEquals(expected, rows(logs));

        logs.findViewById(R.id.ivTitleBtnRightButton).performClick();
        String url = shadowOf(logs).getNextStartedActivity().getStringExtra("url");
        assertTrue(url, url.startsWith("https://nfc.gardatec.com/buscard/recharge_record.html"));
    }

    @Test
    public void anEntryWhoseTimeDoesNotParseIsListedLast() {
        Intent open = new Intent().putExtra(BusCardTransLogActivity.LOGS, new String[] {
                "FFFF.FF.FF FF:FF:FF -100 [215000000103]", "2024.05.18 12:10:00 -200 [215000000101]"});
        List<String> rows = rows(Robolectric.buildActivity(BusCardTransLogActivity.class, open).setup().get());
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("2024.05.18"));
    }

    @Test
    public void withoutRecordsSaysSo() {
        Intent open = new Intent().putExtra(BusCardTransLogActivity.LOGS, new String[0]);
        BusCardTransLogActivity logs = Robolectric.buildActivity(BusCardTransLogActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, logs.findViewById(R.id.no_trans_records).getVisibility());
        assertEquals(View.GONE, logs.findViewById(R.id.list_record).getVisibility());
    }
}
