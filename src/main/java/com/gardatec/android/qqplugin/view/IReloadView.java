/*
 * Declares the dialogs a reload screen shows, such as success (bank tail, name and lacking
 * amount), failure by type, doubt, retry, write-card and order exception, plus yellow tips from
 * JSON and navigation by goType.
 */
package com.gardatec.android.qqplugin.view;

import org.json.JSONObject;

public abstract interface IReloadView extends IBaseView
{
  public abstract void setIntent(int goType);
  public abstract void showDoubtDialog(final boolean isCheck);
  public abstract void showExceptionDialog();
  public abstract void showFailDialog(int type);
  public abstract void showNotAllowRechargeDialog();
  public abstract void showOrderExceptionDialog(String title, String message);
  public abstract void showRetryDialog();
  public abstract void showSuccessDialog(String bankTail, String bankName, String lackAmount);
  public abstract void showWriteCardDialog();
  public abstract void showYellowTips(JSONObject json);
}
