/*
 * Runnable that makes a RedepositActivity's rebate note view visible, with no null check, so that
 * view must already exist.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;

class ShowNoteRunnable
  implements Runnable
{
  final RedepositActivity activity;

  ShowNoteRunnable(RedepositActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    this.activity.mRebateDiCardNote.setVisibility(View.VISIBLE);
  }
}
