package com.gardatec.android.qqplugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.tencent.mobileqq.buscard.BuscardAppInterface;
import com.tencent.mobileqq.buscard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BusCardActivityTest {

    @Test
    public void opensTheCardPageWithTheHostExtras() {
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        new BuscardAppInterface().onCreate(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusCardActivity.class)
                .putExtra("skey", "skey-1").putExtra("skey_type", "2").putExtra("uin", "10000")
                .putExtra("source_page", "host");
        ActivityController<BusCardActivity> c = Robolectric.buildActivity(BusCardActivity.class, intent).setup();
        TextView title = c.get().findViewById(R.id.ivTitleName);
        assertNotNull(title);
        assertEquals(android.view.View.VISIBLE, c.get().findViewById(R.id.layout_default).getVisibility());
    }
}
