package com.gardatec.android.qqplugin.util;

/**
 * <P> IntentHolder中与Intent一起保存的路由信息
 */
class RouteInfo {
}
