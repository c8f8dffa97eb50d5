/*
 * Adapts CountDownTimer to named abstract callbacks. Subclasses implement onCountdownTick and
 * onCountdownFinished, and the timer's own onTick and onFinish only forward to them.
 */
package com.gardatec.android.qqplugin.util;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;

public abstract class CountDownCallback extends CountDownTimer {
    public CountDownCallback(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public abstract void onCountdownFinished();

    public abstract void onCountdownTick(long millisecondsLeft);

    @Override
    @SuppressLint("NewApi")
    public void onFinish() {
        onCountdownFinished();
    }

    @Override
    @SuppressLint("NewApi")
    public void onTick(long millisUntilFinished) {
        onCountdownTick(millisUntilFinished);

    }
}
