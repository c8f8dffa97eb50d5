/*
 * Runnable that starts the frame animation on the left image of the activity held by a
 * BlinkAnimationListener. The cast throws ClassCastException unless that drawable is an
 * AnimationDrawable.
 */
package com.gardatec.android.qqplugin.activity;

import android.graphics.drawable.AnimationDrawable;

class StartLeftAnimationRunnable
  implements Runnable
{
  final BlinkAnimationListener listener;

  StartLeftAnimationRunnable(BlinkAnimationListener paramBlinkAnimationListener)
  {
    this.listener = paramBlinkAnimationListener;
  }

  @Override
  public void run()
  {
    ((AnimationDrawable)this.listener.activity.mLeft.getDrawable()).start();
  }
}
