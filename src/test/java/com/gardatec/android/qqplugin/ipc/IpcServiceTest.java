package com.gardatec.android.qqplugin.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ResultReceiver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNfcAdapter;

import standin.card.CardTaps;
import standin.card.SimulatedCard;
import standin.host.Host;
import standin.server.BusCardServer;

@RunWith(RobolectricTestRunner.class)
public class IpcServiceTest {

    private static final String PAGE = "https://m.gardatec.com/buscard/h5.html";
    private static final String APDUS = "00A40000021001|805C000204";

    private final List<Bundle> results = new CopyOnWriteArrayList<Bundle>();
    private final List<Bundle> replies = new CopyOnWriteArrayList<Bundle>();
    private ServiceController<IpcService> service;
    private Messenger messenger;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        service = Robolectric.buildService(IpcService.class).create();
        messenger = new Messenger(service.get().onBind(new Intent()));
    }

    private static String init(String verifytoken, String random) {
        return "{\"verifytoken\":\"" + verifytoken + "\",\"timestamp\":\"1700000000\",\"random\":\"" + random
                + "\",\"callback\":\"cb\"}";
    }

    /** The host's browser starts the service; returns the auth answer (service_response 7). */
    private JsonObject start(String params, String url) {
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                assertEquals(1, code);
                results.add(data);
            }
        };
        service.withIntent(new Intent(RuntimeEnvironment.getApplication(), IpcService.class)
                .putExtra("result", receiver).putExtra("params", params).putExtra("webfrom", url)
                .putExtra("skey", Host.SKEY).putExtra("uin", Host.UIN).putExtra("qq_version", "6.5.5"))
                .startCommand(0, 1);
        assertTrue(Host.waitFor(() -> results.size() == 2, 10000));
        assertEquals(6, results.get(0).getInt("service_response"));
        assertEquals(7, results.get(1).getInt("service_response"));
        assertEquals(url, results.get(1).getString("webfrom"));
        return JsonParser.parseString(results.get(1).getString("nfc_result")).getAsJsonObject();
    }

    /** A message to the bound service; returns its reply's JSON (null when none comes). */
    private JsonObject send(int what, String url, String params, Parcelable tag) throws RemoteException {
        Bundle data = new Bundle();
        data.putString("webfrom", url);
        if (tag != null) {
            data.putParcelable("params", tag);
        } else {
            data.putString("params", params);
        }
        Message msg = Message.obtain(null, what);
        msg.setData(data);
        msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message reply) {
                replies.add(reply.getData());
            }
        });
        int before = replies.size();
        messenger.send(msg);
        if (!Host.waitFor(() -> replies.size() > before, what == IpcService.REQ_H5_DICARD ? 300 : 10000)) {
            return null;
        }
        return JsonParser.parseString(replies.get(before).getString("result")).getAsJsonObject();
    }

    private static String token(JsonObject answer) {
        return answer.getAsJsonObject("data").get("sessiontoken").getAsString();
    }

    private static int code(JsonObject answer) {
        return answer.get("retcode").getAsInt();
    }

    private JsonObject transceive(String token, String capdu) throws RemoteException {
        return send(IpcService.REQ_EXE_CAPDU, PAGE,
                "{\"sessiontoken\":\"" + token + "\",\"capdu\":\"" + capdu + "\"}", null);
    }

    private SimulatedCard handOver(SimulatedCard card) throws Exception {
        send(IpcService.REQ_H5_DICARD, PAGE, null, CardTaps.tagFor(card));
        return card;
    }

    @Test
    public void startGivesTheTokenAndTranceiveRunsTheApdusOnTheCard() throws Exception {
        JsonObject auth = start(init("vt1", "42"), PAGE);
        assertEquals(0, code(auth));
        String token = token(auth);
        assertTrue(token.length() > 0);
        assertEquals("cb", results.get(1).getString("callback"));
        assertTrue(BusCardServer.calls().contains("jsapi_init"));
        handOver(SimulatedCard.fromFile("stubs/cards/sample.card"));
        JsonObject r = transceive(token, APDUS);
        assertEquals(0, code(r));
        assertEquals("6F04840210019000|000004E29000", r.getAsJsonObject("data").get("rapdu").getAsString());
    }

    @Test
    public void badParamsAnswerMinusOne() throws Exception {
        assertEquals(-1, code(start(init("vt1", ""), PAGE)));
        assertEquals(-1, code(send(IpcService.REQ_AUTH, "https://www.wallet.example/a.html", init("vt1", "1"), null)));
        assertEquals(-1, code(send(IpcService.REQ_EXE_CAPDU, PAGE, "{\"sessiontoken\":\"x\"}", null)));
        assertEquals(-1, code(send(IpcService.REQ_GETSTUTAS, "https://localhost/a.html", "{\"sessiontoken\":\"x\"}", null)));
        assertTrue(BusCardServer.calls().isEmpty());
    }

    @Test
    public void failedVerifyAnswersItsCode() throws Exception {
        BusCardServer.failNext("jsapi_init", 66210001, "busy", null);
        assertEquals(-2, code(start(init("vt1", "42"), PAGE)));
        BusCardServer.failNext("jsapi_init", 218020003, "token", null);
        assertEquals(-15, code(send(IpcService.REQ_AUTH, PAGE, init("vt1", "42"), null)));
    }

    @Test
    public void tranceiveChecksTokenTagAndCardAndUnInitDropsTheToken() throws Exception {
        String token = token(send(IpcService.REQ_AUTH, PAGE, init("vt2", "7"), null));
        assertEquals(-2, code(transceive("wrong", APDUS)));
        assertEquals(-3, code(transceive(token, APDUS)));
        SimulatedCard card = handOver(SimulatedCard.fromFile("stubs/cards/sample.card"));
        CardTaps.remove(card);
        assertEquals(-4, code(transceive(token, APDUS)));
        handOver(card);
        assertEquals(0, code(transceive(token, "00A40000021001")));
        CardTaps.remove(card);
        assertEquals(-12, code(transceive(token, APDUS)));
        String params = "{\"sessiontoken\":\"" + token + "\"}";
        assertEquals(0, code(send(IpcService.REQ_UNIT, PAGE, params, null)));
        assertEquals(-2, code(send(IpcService.REQ_UNIT, PAGE, params, null)));
        assertEquals(-2, code(transceive(token, APDUS)));
    }

    @Test
    public void nfcStatusTellsWhatIsMissing() throws Exception {
        String token = token(send(IpcService.REQ_AUTH, PAGE, init("vt4", "5"), null));
        String params = "{\"sessiontoken\":\"" + token + "\"}";
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(adapter).setEnabled(false);
        assertEquals(-10, code(send(IpcService.REQ_GETSTUTAS, PAGE, params, null)));
        shadowOf(adapter).setEnabled(true);
        assertEquals(-11, code(send(IpcService.REQ_GETSTUTAS, PAGE, params, null)));
        PackageInfo host = new PackageInfo();
        host.packageName = "com.tencent.mobileqq";
        host.requestedPermissions = new String[] {"android.permission.NFC"};
        host.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(host);
        assertEquals(0, code(send(IpcService.REQ_GETSTUTAS, PAGE, params, null)));
        assertEquals(-2, code(send(IpcService.REQ_GETSTUTAS, PAGE, "{\"sessiontoken\":\"no\"}", null)));
        ShadowNfcAdapter.setNfcHardwareExists(false);
        assertEquals(-9, code(send(IpcService.REQ_GETSTUTAS, PAGE, params, null)));
    }
}
