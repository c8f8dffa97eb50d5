// Robolectric-side glue for the card stand-in (not this project's code): makes the Tag of a
// SimulatedCard and the intent the system would deliver when the card is held to the phone
// (ACTION_TECH_DISCOVERED with EXTRA_TAG and EXTRA_ID, as the plug-in's foreground dispatch asks
// for), and keeps which card backs which tag for ShadowCardIsoDep. Tests tap a card with
// tap(controller, card) or deliver intentFor(card) themselves, and take it away with remove(card).
package standin.card;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.android.controller.ActivityController;

public final class CardTaps {

    /** Technology code of NfcA in a Tag's technology list. */
    private static final int TECH_NFC_A = 1;

    private static final Map<String, SimulatedCard> cards = new ConcurrentHashMap<String, SimulatedCard>();
    private static final Set<SimulatedCard> present =
            Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<SimulatedCard, Boolean>()));

    private CardTaps() {
    }

    /** The card's tag (an NfcA + IsoDep tag with the card's id and historical bytes); the card is in the field. */
    public static Tag tagFor(SimulatedCard card) {
        byte[] uid = card.getUid();
        cards.put(key(uid), card);
        present.add(card);
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x20);
        nfcA.putByteArray("atqa", new byte[] {0x04, 0x00});
        Bundle isoDep = new Bundle();
        isoDep.putByteArray(IsoDep.EXTRA_HIST_BYTES, card.getHistoricalBytes());
        return new Tag(uid, new int[] {TECH_NFC_A, ShadowCardIsoDep.TECH_ISO_DEP}, new Bundle[] {nfcA, isoDep}, 0, 0L,
                null);
    }

    /** The intent of the card being held to the phone. */
    public static Intent intentFor(SimulatedCard card) {
        Tag tag = tagFor(card);
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
        intent.putExtra(NfcAdapter.EXTRA_ID, tag.getId());
        return intent;
    }

    /** Holds the card to the phone while the controller's activity is in front (onNewIntent). */
    public static void tap(ActivityController<?> controller, SimulatedCard card) {
        controller.newIntent(intentFor(card));
    }

    /** Takes the card away: its tag is lost. */
    public static void remove(SimulatedCard card) {
        present.remove(card);
    }

    static boolean isPresent(SimulatedCard card) {
        return present.contains(card);
    }

    /** The card a tag was made for, or null. */
    public static SimulatedCard cardFor(Tag tag) {
        return tag == null || tag.getId() == null ? null : cards.get(key(tag.getId()));
    }

    /** Forgets all cards. */
    public static void reset() {
        cards.clear();
        present.clear();
    }

    private static String key(byte[] uid) {
        return CardKeys.hex(uid);
    }
}
