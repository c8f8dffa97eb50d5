// The start (host stand-in, not this project's code): plays the host's part once, under
// Robolectric. It opens the plug-in's main screen, BusCardActivity, with the host's extras and NFC
// present, with the bus-card server stand-in on loopback; taps the card stand-in read from the card
// file given by -Dcard; prints the texts the screen shows and writes a PNG of it (-Dpng).
// Run it with the README's start command.
package standin.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardatec.android.qqplugin.activity.BusCardActivity;
import com.tencent.mobileqq.buscard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.card.CardTaps;
import standin.card.SimulatedCard;
import standin.server.BusCardServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        SimulatedCard card = SimulatedCard.fromFile(System.getProperty("card", "stubs/cards/sample.card"));
        File png = new File(System.getProperty("png", "target/buscard.png"));
        Host.prepare();
        ActivityController<BusCardActivity> controller = Robolectric.buildActivity(BusCardActivity.class,
                Host.launch(BusCardActivity.class)).setup();
        BusCardActivity page = controller.get();
        Host.waitFor(() -> BusCardServer.calls().contains("nfcpay_query_orderlist"), 15000);
        CardTaps.tap(controller, card);
        Host.waitFor(() -> BusCardServer.calls().contains("nfcpay_recharge_whitelist"), 15000);
        Host.settle(500);
        View root = page.getWindow().getDecorView();
        System.out.println("Card " + card.getCardNo() + ", server calls " + BusCardServer.calls());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + (page.findViewById(R.id.layout_card).isShown() ? "card page" : "default page")
                + " written to " + png.getPath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static void printTexts(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
