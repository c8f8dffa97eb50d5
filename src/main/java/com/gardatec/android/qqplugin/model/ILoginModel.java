/*
 * Contract for saving the login credentials carried by a ReqLoginEntity.
 */
package com.gardatec.android.qqplugin.model;

import com.gardatec.android.qqplugin.entity.ReqLoginEntity;

public interface ILoginModel 
{
	void saveLoginInfo(ReqLoginEntity reqEntity);
}
