package com.gardatec.android.qqplugin.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.tencent.mobileqq.pluginsdk.ipc.RemoteResultCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.host.Host;

@RunWith(RobolectricTestRunner.class)
public class BuscardIpcSenderTest {

    @Test
    public void locationAskedBeforeTheHostIsBoundIsSentOnceItIs() {
        BuscardIpcSender sender = new BuscardIpcSender(RuntimeEnvironment.getApplication());
        Bundle location = new Bundle();
        location.putString("cmd", "location");
        assertNull(sender.transfer(location));
        final List<Bundle> answers = new CopyOnWriteArrayList<Bundle>();
        sender.transferAsync(location, new RemoteResultCallback() {
            @Override
            public void onCallback(Bundle result) {
                answers.add(result);
            }
        });
        assertTrue(Host.waitFor(() -> answers.size() == 1, 5000));
        assertEquals("深圳市", answers.get(0).getString("city"));
        assertEquals("广东省", sender.transfer(location).getString("province"));
    }
}
