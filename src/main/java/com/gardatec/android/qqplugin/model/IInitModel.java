/*
 * Contract for starting SDK initialisation from a ReqInitEntity request.
 */
package com.gardatec.android.qqplugin.model;

import com.gardatec.android.qqplugin.entity.ReqInitEntity;

public interface IInitModel
{
	void reqInitSdk(ReqInitEntity reqEntity);
}
