/*
 * Extends IBaseView for initialisation: it supplies the ReqInitEntity and receives either the JSON
 * result or, on error, the InitEngine together with the JSON.
 */
package com.gardatec.android.qqplugin.view;

import com.gardatec.android.qqplugin.engine.InitEngine;
import com.gardatec.android.qqplugin.entity.ReqInitEntity;

import org.json.JSONObject;

public abstract interface IInitView extends IBaseView
{
  public abstract ReqInitEntity getReqInitEntity();

  public abstract void processInitCL(JSONObject json);

  public abstract void processInitError(InitEngine engine, JSONObject json);
}
