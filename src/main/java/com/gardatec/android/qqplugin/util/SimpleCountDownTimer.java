/*
 * Adapts Android's CountDownTimer so subclasses implement onFinished and onTicked; each framework
 * callback forwards straight to them, passing the remaining milliseconds unchanged.
 */
package com.gardatec.android.qqplugin.util;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;

public abstract class SimpleCountDownTimer extends CountDownTimer
{

    /**
     * Both arguments are milliseconds; the countdown begins only when start() is called.
     */
    public SimpleCountDownTimer(long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);

    }

    @SuppressLint("NewApi")
    @Override
    public void onFinish()
    {
        onFinished();
    }

    @SuppressLint("NewApi")
    @Override
    public void onTick(long millisUntilFinished)
    {

        onTicked(millisUntilFinished);
    }

    public abstract void onFinished();

    public abstract void onTicked(long millis);

}
