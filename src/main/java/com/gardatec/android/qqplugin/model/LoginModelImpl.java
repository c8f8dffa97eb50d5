/*
 * Saves the skey and uin from a login request into the private buscard_pref preferences, where
 * MainModelImpl later reads them to sign recommendation requests.
 */
package com.gardatec.android.qqplugin.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardatec.android.qqplugin.entity.ReqLoginEntity;
import com.gardatec.android.qqplugin.util.LogUtil;

public class LoginModelImpl implements ILoginModel
{
	private Context m_context;
	protected SharedPreferences mSp;
	
	public LoginModelImpl(Context context)
	{
		m_context = context;
		mSp = m_context.getApplicationContext().getSharedPreferences("buscard_pref", Context.MODE_PRIVATE);
	}
	 
	@Override
	public void saveLoginInfo(ReqLoginEntity reqLoginEntity) 
	{
		String skey = reqLoginEntity.getQqSkey();
		String uin = reqLoginEntity.getUin();
		
		// Each commit writes synchronously, so both values are stored before the method returns.
		mSp.edit().putString("SP_CACHE_SKEY", skey).commit();
		mSp.edit().putString("SP_CACHE_UIN", uin).commit();
		
		LogUtil.d("CFT", "uin=" + uin);
	}
}
