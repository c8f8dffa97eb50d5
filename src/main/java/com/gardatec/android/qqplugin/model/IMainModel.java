/*
 * Contract for starting a location lookup that feeds a RecommandEngine, and for checking a
 * response signature.
 */
package com.gardatec.android.qqplugin.model;

import com.gardatec.android.qqplugin.engine.RecommandEngine;

import org.json.JSONObject;

public interface IMainModel 
{
	void location(String from, RecommandEngine recommandEngine);
	boolean checkSignWithReturnData(JSONObject resData, String sign);
}
