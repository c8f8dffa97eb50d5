/*
 * Handles the dialog's right button by its configured action. An action starting with "tmast"
 * first opens a deep link with the three action arguments, while "close" and "onRightBtnClick"
 * skip that step; each of these then calls the right-click callback and dismisses the dialog. An
 * empty or unrecognised action does nothing, so the dialog stays open.
 */
package com.gardatec.android.qqplugin.util;

import android.text.TextUtils;
import android.view.View;

class DialogRightClickListener
  implements View.OnClickListener
{
  final InfoDialog dialog;
  final DialogParams info;

  DialogRightClickListener(InfoDialog paramInfoDialog, DialogParams paramDialogParams)
  {
    this.dialog = paramInfoDialog;
    this.info = paramDialogParams;
  }

  @Override
  public void onClick(View paramView)
  {
    String str = this.info.rightAction;
    if (!TextUtils.isEmpty(str))
    {
      if (str.startsWith("tmast"))
      {
        DeepLinkHandler.open(this.dialog.context, str, this.info.actionArg1, this.info.actionArg2, this.info.actionArg3);
        this.info.onRightClick();
        this.dialog.dismiss();
      }
      else if (str.equals("close"))
      {
        this.info.onRightClick();
        this.dialog.dismiss();
      }
      else if (str.equals("onRightBtnClick"))
      {
        this.info.onRightClick();
        this.dialog.dismiss();
      }
    }
  }
}
