/*
 * Card-reading task that acts as its own TagReadHandler. It is registered in the constructor so it
 * is set before execution, and each tag is parsed by a fresh CardParser into the shared result.
 */
package com.gardatec.android.qqplugin.nfc;

import android.content.Context;
import android.nfc.tech.IsoDep;

import com.gardatec.android.qqplugin.nfc.query.CardParser;

import java.io.IOException;

public final class ReadCardTask extends NfcReadTask implements TagReadHandler {
    protected ReadCardTask(EventListener listener, Context context) {
        super(listener, context);
        setHandler(this);
    }

    @Override
    public void handleTag(IsoDep isoDep, CardAppResult result) throws IOException {
        final CardParser parser = new CardParser();
        parser.parse(context, isoDep, result);
    }
}
