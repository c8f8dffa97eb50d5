/*
 * Passes the CountDownTimer callbacks on to the abstract onDoTick and onDoFinish, so subclasses
 * supply both and start or cancel through the base timer.
 */
package com.gardatec.android.qqplugin.util;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;

public abstract class TimeCountUtil extends CountDownTimer
{
  public TimeCountUtil(long millisInFuture, long countDownInterval)
  {
    super(millisInFuture, countDownInterval);
  }

  @Override
  @SuppressLint({"NewApi"})
  public void onTick(long millisUntilFinished)
  {
    // Passes the remaining milliseconds on unchanged.
    onDoTick(millisUntilFinished);
  }

  public abstract void onDoFinish();

  public abstract void onDoTick(long millisUntilFinished);

  @Override
  @SuppressLint({"NewApi"})
  public void onFinish()
  {
    onDoFinish();
  }
}
