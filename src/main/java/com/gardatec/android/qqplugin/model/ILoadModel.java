/*
 * Contract for a card load model: it takes order info, loads a CardApp reporting to a finish
 * listener, and can be reset or destroyed.
 */
package com.gardatec.android.qqplugin.model;

import com.gardatec.android.qqplugin.entity.OrderInfoEntity;
import com.gardatec.android.qqplugin.nfc.CardApp;

public interface ILoadModel {

    void setOrderInfo(OrderInfoEntity info);

    void load(CardApp cardApp, LoadModel.LoadFinishListener listener);

    void doOnDestory();

    void reset();

    boolean isIsDoubt();
}
