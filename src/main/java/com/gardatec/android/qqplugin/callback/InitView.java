/*
 * Adds the two outcomes an init step reports to CommonView: a success path with the returned JSON
 * and an error path that also receives a page lifecycle.
 */
package com.gardatec.android.qqplugin.callback;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.buscard.page.CardPageLifecycle;

/**
 * <P>splash页面的接口
 */
public interface InitView extends CommonView {

    void processInitCL(JsonObject retData);

    void processInitError(CardPageLifecycle cardLifeCycle, JsonObject retData);

}
