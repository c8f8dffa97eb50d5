/*
 * Adds nothing: it carries every reload and login field of ReqReloadEntity unchanged.
 */
package com.gardatec.android.qqplugin.entity;

public class ReqDoubtEntity extends ReqReloadEntity {

}
