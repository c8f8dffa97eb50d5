/*
 * Runnable that starts the frame animation on the right image of the activity held by a
 * BlinkAnimationListener. The cast throws ClassCastException unless that drawable is an
 * AnimationDrawable.
 */
package com.gardatec.android.qqplugin.activity;

import android.graphics.drawable.AnimationDrawable;

class StartRightAnimationRunnable
  implements Runnable
{
  final BlinkAnimationListener listener;

  StartRightAnimationRunnable(BlinkAnimationListener paramBlinkAnimationListener)
  {
    this.listener = paramBlinkAnimationListener;
  }

  @Override
  public void run()
  {
    ((AnimationDrawable)this.listener.activity.mRight.getDrawable()).start();
  }
}
