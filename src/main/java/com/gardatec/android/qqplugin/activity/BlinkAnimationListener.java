/*
 * Drives a blinking effect on the activity's mLeft, mRight and imgOk views. Each repeat of the
 * animation flips their visibility and swaps the card background image. At the end, all three
 * views are shown and the follow-up animations for the left and right views are posted. Every step
 * is skipped unless all three views exist, and mCardBgLayout is assumed to be set whenever they
 * are.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;

class BlinkAnimationListener implements android.view.animation.Animation.AnimationListener
{

    @Override
    public void onAnimationEnd(android.view.animation.Animation animation) {
        if (activity.mLeft != null && activity.mRight != null && activity.imgOk != null) {
            activity.mLeft.setVisibility(View.VISIBLE);
            activity.mRight.setVisibility(View.VISIBLE);
            activity.imgOk.setVisibility(View.VISIBLE);
            // post queues StartLeftAnimationRunnable and StartRightAnimationRunnable on the views'
            // message queue, so they run later instead of inside this callback.
            activity.mLeft.post( new StartLeftAnimationRunnable(this));
            activity.mRight.post(new StartRightAnimationRunnable(this));
        }
    }

    @Override
    public void onAnimationRepeat(android.view.animation.Animation animation) {
        if (activity.mLeft != null && activity.mRight != null && activity.imgOk != null) {
            // Each view flips on its own, so the three stay in step only if they start in the same
            // state. onAnimationEnd makes them all visible again.
            if (activity.mLeft.getVisibility() == View.GONE) {
                activity.mLeft.setVisibility(View.VISIBLE);
            } else {
                activity.mLeft.setVisibility(View.GONE);
            }
            if (activity.mRight.getVisibility() == View.GONE) {
                activity.mRight.setVisibility(View.VISIBLE);
            } else {
                activity.mRight.setVisibility(View.GONE);
            }
            // The card background follows imgOk: one image while imgOk is visible, the other while
            // it is gone.
            if (activity.imgOk.getVisibility() == View.GONE) {
                activity.imgOk.setVisibility(View.VISIBLE);
                activity.mCardBgLayout.getCardBg().setImageResource(2130837609);
            } else {
                activity.imgOk.setVisibility(View.GONE);
                activity.mCardBgLayout.getCardBg().setImageResource(2130837610);
            }
        }
    }

    @Override
    public void onAnimationStart(android.view.animation.Animation animation) {

    }

    BlinkAnimationListener( BusCardActivity activity) {
        this.activity = activity;
    }

    final BusCardActivity activity;
}
