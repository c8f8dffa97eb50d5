// Stand-in for the host app's side of a launch (not this project's code): what the messaging app
// does before and while a plug-in screen runs. It turns the phone's NFC on, creates the plug-in's
// runtime (BuscardAppInterface) as the host does when it loads the plug-in, starts the bus-card
// server stand-in on loopback, opens a screen with the host's extras, and lets the main thread run
// while the plug-in's network and card threads work.
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import com.tencent.mobileqq.buscard.BuscardAppInterface;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNfcAdapter;

import standin.card.CardTaps;
import standin.server.BusCardServer;

public final class Host {

    public static final String SKEY = "MA1b2C3d4E";
    public static final String UIN = "10000";

    private Host() {
    }


    /** NFC present and on, the plug-in runtime created, the server stand-in up and empty. */
    public static void prepare() throws java.io.IOException {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        new BuscardAppInterface().onCreate(null);
        BusCardServer.start();
        BusCardServer.reset();
        CardTaps.reset();
        // frames come as the clock moves (the page's endless animations would otherwise never let idle end)
        ShadowChoreographer.setPaused(true);
    }

    /** The intent the host opens a plug-in screen with: the account's skey, its type and the uin. */
    public static Intent launch(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("skey", SKEY)
                .putExtra("skey_type", "2").putExtra("uin", UIN).putExtra("source_page", "host");
    }

    /** Runs the main thread, its clock moving with real time, until the condition holds (false after the timeout). */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs the main thread for a while, so answers that are on their way arrive. */
    public static void settle(long ms) {
        waitFor(() -> false, ms);
    }
}
