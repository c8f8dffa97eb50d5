// Stand-in for the phone's NFC reader under Robolectric (a device; not this project's code): a
// shadow of android.nfc.tech.IsoDep that sends each APDU to the SimulatedCard whose tag it was
// made for (see CardTaps). A card taken away with CardTaps.remove makes connect and transceive
// fail with TagLostException, as a card that left the field does. Listed in
// robolectric.properties.
package standin.card;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBasicTagTechnology;

@Implements(IsoDep.class)
public class ShadowCardIsoDep extends ShadowBasicTagTechnology {

    /** Technology code of IsoDep in a Tag's technology list. */
    static final int TECH_ISO_DEP = 3;

    private Tag tag;
    private boolean connected;

    @Implementation
    protected static IsoDep get(Tag tag) {
        if (tag == null || !tag.hasTech(TECH_ISO_DEP)) {
            return null;
        }
        return Shadow.newInstance(IsoDep.class, new Class<?>[] {Tag.class}, new Object[] {tag});
    }

    @Implementation
    protected void __constructor__(Tag tag) {
        this.tag = tag;
    }

    @Implementation
    protected Tag getTag() {
        return tag;
    }

    @Override
    @Implementation
    protected void connect() throws IOException {
        SimulatedCard card = present();
        if (!connected) {
            card.powerUp();
            connected = true;
        }
    }

    @Override
    @Implementation
    protected boolean isConnected() {
        return connected;
    }

    @Override
    @Implementation
    protected void close() {
        connected = false;
    }

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        if (!connected) {
            throw new IllegalStateException("Call connect() first!");
        }
        return present().transceive(data);
    }

    @Implementation
    protected byte[] getHistoricalBytes() {
        SimulatedCard card = CardTaps.cardFor(tag);
        return card != null ? card.getHistoricalBytes() : null;
    }

    private SimulatedCard present() throws TagLostException {
        SimulatedCard card = CardTaps.cardFor(tag);
        if (card == null || !CardTaps.isPresent(card)) {
            connected = false;
            throw new TagLostException("Tag was lost.");
        }
        return card;
    }
}
