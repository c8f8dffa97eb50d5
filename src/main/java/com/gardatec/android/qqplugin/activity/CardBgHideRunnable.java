/*
 * Runnable that stops the wave animation on a RedepositActivity's card background layout.
 */
package com.gardatec.android.qqplugin.activity;

class CardBgHideRunnable
  implements Runnable
{
  final RedepositActivity activity;

  CardBgHideRunnable(RedepositActivity paramRedepositActivity)
  {
    this.activity = paramRedepositActivity;
  }

  @Override
  public void run()
  {
    // The null check makes a run before the layout is assigned, or after it is cleared, do
    // nothing.
    if (this.activity.mCardBgLayout != null)
      this.activity.mCardBgLayout.stopAnimationForWave();
  }
}
