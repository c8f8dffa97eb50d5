package com.gardatec.android.qqplugin.net.callback;

/**
 *  动作回调  
 * 
 */
public interface ActionCallback extends CallbackBase {

}
