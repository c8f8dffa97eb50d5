/*
 * Receives initialisation results: processInitCL gets the JSON on success, processInitError gets
 * it together with a CardLifecycle on failure.
 */
package com.gardatec.android.qqplugin.view;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.buscard.CardLifecycle;

public interface InitView extends BaseView{
    /**
     * 处理初始化返回
     */
    void processInitCL(JsonObject json);

    /**
     * 初始化失败
     */
    void processInitError(CardLifecycle cardLifecycle, JsonObject json);
}
