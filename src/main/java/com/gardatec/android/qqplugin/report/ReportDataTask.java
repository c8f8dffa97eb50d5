/*
 * Finishes one data report in the background: it adds a type and version to the caller's parameter
 * map, sets the channel ID, then sends the map through UserAction under the SDK channel ID.
 */
package com.gardatec.android.qqplugin.report;

import android.support.v4.util.ArrayMap;

import com.tencent.beaconqqnfc.event.UserAction;
import com.gardatec.android.qqplugin.util.AppConfig;

class ReportDataTask implements Runnable
{
  final ReportManager owner;
  final ArrayMap params;
  final String channelid_dt;
  final String sdkChannelId;

  ReportDataTask(ReportManager owner, ArrayMap params, String channelid_dt, String sdkChannelId)
  {
    this.owner = owner;
    this.params = params;
    this.channelid_dt = channelid_dt;
    this.sdkChannelId = sdkChannelId;
  }

  public void run()
  {
    // The caller's map is changed in place, so it keeps these two keys.
    params.put("type", "data");
    params.put("qqversion", AppConfig.version);

    UserAction.setChannelID(channelid_dt);
    UserAction.onUserAction(sdkChannelId, true, -1L, -1L, params, false, false);
  }
}
