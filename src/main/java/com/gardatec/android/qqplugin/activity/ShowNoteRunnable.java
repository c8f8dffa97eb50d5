package com.gardatec.android.qqplugin.activity;

/**
 * When run, reveals the rebate note; the note view is not null-checked.
 */
class ShowNoteRunnable
  implements Runnable
{
  final RedepositActivity activity;

  ShowNoteRunnable(RedepositActivity paramRedepositActivity)
  {
    this.activity = paramRedepositActivity;
  }

  @Override
  public void run()
  {
    this.activity.mRebateDiCardNote.setVisibility(0);
  }
}
