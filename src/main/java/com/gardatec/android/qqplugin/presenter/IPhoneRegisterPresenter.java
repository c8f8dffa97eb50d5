/*
 * Two-step phone registration: request a verification code, then verify it.
 */
package com.gardatec.android.qqplugin.presenter;

public interface IPhoneRegisterPresenter extends IBasePresenter{
	void goVerfiyCodePage();
	void verifyPhoneCode();
}
