/*
 * Starts a location lookup for a named caller with the engines to use afterwards, and checks a
 * signature over JSON data.
 */
package com.gardatec.android.qqplugin.buscard.session;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.engine.EventEngine;
import com.gardatec.android.qqplugin.engine.RecommendEngine;

public interface LocationStarter {
    void startLocation(String caller, RecommendEngine requestEngine,
            EventEngine eventEngine);

    boolean isAllowed(JsonObject data, String sign);
}
