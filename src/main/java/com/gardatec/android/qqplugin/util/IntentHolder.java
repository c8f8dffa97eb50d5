/*
 * Pairs an Intent with a list of RouteInfo entries, both set once in the constructor and never
 * reassigned.
 */
package com.gardatec.android.qqplugin.util;

import android.content.Intent;

import java.util.ArrayList;

class IntentHolder
{
    final ArrayList<RouteInfo> routes;
    final Intent intent;

    IntentHolder(Intent intent, ArrayList<RouteInfo> routes)
    {
        this.intent = intent;
        this.routes = routes;
    }
}
