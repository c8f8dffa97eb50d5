/*
 * Declares the view operations shared by the screen interfaces that follow: progress and feedback
 * dialogs, the right title button, phone-register navigation, and pause and resume hooks for the
 * NFC manager.
 */
package com.gardatec.android.qqplugin.view;

public abstract interface IBaseView
{
  public abstract void addProgressCount();

  public abstract void closeDialog();

  public abstract void closeFeedDialog();

  public abstract void goToPhoneRegister(String jsonRet, int phoneType, String reqInfo, String extInfo, String openId);

  public abstract void hideRightBtn();

  public abstract void onNfcManaerResume();

  public abstract void onNfcManagerPause();

  public abstract void setRechargeCountToProgressDialog(int count);

  public abstract void setRightBtnTxt(String text);

  public abstract void showFeedDialog();

  public abstract void showProgressDialog(String msg, boolean showPageflg);
}
