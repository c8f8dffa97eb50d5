/*
 * Adds nothing to ReqLoginEntity; it carries only uin, skey, skey type and options.
 */
package com.gardatec.android.qqplugin.entity;

public class ReqRecommendEntity extends ReqLoginEntity {
}
