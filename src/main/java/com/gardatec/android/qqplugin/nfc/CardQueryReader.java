/*
 * Acts as its own tag handler: each IsoDep tag it receives is passed to a new CardQuery, with the
 * stored type used as the city number.
 */
package com.gardatec.android.qqplugin.nfc;

import android.content.Context;
import android.nfc.tech.IsoDep;

import com.gardatec.android.qqplugin.nfc.query.CardQuery;

public final class CardQueryReader extends NfcReadTask implements TagReadHandler {
    protected int type;

    protected CardQueryReader(EventListener listener, Context context, int type) {
        super(listener, context);
        this.type = type;
        this.setHandler(this);
    }

    @Override
    public void handleTag(IsoDep dep, CardAppResult result) {
        // type becomes CardQuery's orderCityNo, which limits which city gets cached.
        new CardQuery().query(context, dep, result, type);
    }
}
