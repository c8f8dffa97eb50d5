/*
 * Result of one card read: a CardApp extended with a city name, a card number text and an ordered
 * list of card applications.
 */
package com.gardatec.android.qqplugin.nfc;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CardAppResult extends CardApp {
    private final ArrayList<CardApp> cardApps = new ArrayList<>();
    private final List<JsonObject> rawRecords = new ArrayList<>();


    public String getCityText() {
        return cityText;
    }

    public String getCardNoText() {
        return cardNoText;
    }

    public final int size() {
        return cardApps.size();
    }

    public final void add(CardApp cardApp) {
        // Null entries are dropped, so a null from get can only mean the index is out of range.
        if (cardApp == null) {
            return;
        }

        cardApps.add(cardApp);
    }

    public final CardApp get(int i) {

        // For example, get(2) on a list of two entries returns null instead of throwing.
        return i < 0 || i >= cardApps.size() ? null : cardApps.get(i);
    }

    public void setCityText(String cityText) {
        this.cityText = cityText;
    }

    public void setCardNoText(String cardNoText) {
        this.cardNoText = cardNoText;
    }

    private String cityText;//城市名
    private String cardNoText;
}
