/*
 * Serves phone verification: it supplies request entities for sending and checking a code, fills
 * in a code, and shows the error dialogs, the verify page or the result.
 */
package com.gardatec.android.qqplugin.view;

import com.gardatec.android.qqplugin.entity.ReqPhoneVerifyCodeEntity;

public abstract interface IPhoneRegisterView extends IBaseView
{
  public abstract ReqPhoneVerifyCodeEntity getPhoneVerifyCodeEntity();

  public abstract ReqPhoneVerifyCodeEntity getVerifyPhoneVerifyCodeEntity();

  public abstract void goToShowResult();

  public abstract void setVerifyCode(String code);

  public abstract void showNotRevCodeErrorDialog();

  public abstract void showVerifyCodeErrorDialog();

  public abstract void showVerifyPage();
}
