package com.gardatec.android.qqplugin.util;

import android.content.Intent;

import java.util.ArrayList;

class IntentHolder
{
    final ArrayList<RouteInfo> routes;
    final Intent intent;

    IntentHolder(Intent paramIntent, ArrayList<RouteInfo> paramArrayList)
    {
        this.intent = paramIntent;
        this.routes = paramArrayList;
    }
}
