/*
 * Handles the dialog's left button by its configured action. An action starting with "tmast" first
 * opens a deep link with the three action arguments, while "close" and "onLeftBtnClick" skip that
 * step; each of these then calls the left-click callback and dismisses the dialog. An empty or
 * unrecognised action does nothing, so the dialog stays open.
 */
package com.gardatec.android.qqplugin.util;

import android.text.TextUtils;
import android.view.View;

class DialogLeftClickListener
  implements View.OnClickListener
{
  final InfoDialog dialog;
  final DialogParams info;

  DialogLeftClickListener(InfoDialog paramInfoDialog, DialogParams paramDialogParams)
  {
    this.dialog = paramInfoDialog;
    this.info = paramDialogParams;
  }

  @Override
  public void onClick(View paramView)
  {
    String str = this.info.leftAction;
    if (!TextUtils.isEmpty(str))
    {
      if (str.startsWith("tmast"))
      {
        DeepLinkHandler.open(this.dialog.context, str, this.info.actionArg1, this.info.actionArg2, this.info.actionArg3);
        this.info.onLeftClick();
        this.dialog.dismiss();
      }
      else if (str.equals("close"))
      {
        this.info.onLeftClick();
        this.dialog.dismiss();
      }
      else if (str.equals("onLeftBtnClick"))
      {
        this.info.onLeftClick();
        this.dialog.dismiss();
      }
    }
  }
}
