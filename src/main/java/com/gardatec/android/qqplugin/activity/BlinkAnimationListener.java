package com.gardatec.android.qqplugin.activity;

class BlinkAnimationListener implements android.view.animation.Animation.AnimationListener
{

    @Override
    public void onAnimationEnd(android.view.animation.Animation animation) {
        if (activity.mLeft != null && activity.mRight != null && activity.imgOk != null) {
            activity.mLeft.setVisibility(0);
            activity.mRight.setVisibility(0);
            activity.imgOk.setVisibility(0);
            activity.mLeft.post( new StartLeftAnimationRunnable(this));
            activity.mRight.post(new StartRightAnimationRunnable(this));
        }
    }

    @Override
    public void onAnimationRepeat(android.view.animation.Animation animation) {
        if (activity.mLeft != null && activity.mRight != null && activity.imgOk != null) {
            if (activity.mLeft.getVisibility() == 8) {
                activity.mLeft.setVisibility(0);
            } else {
                activity.mLeft.setVisibility(8);
            }
            if (activity.mRight.getVisibility() == 8) {
                activity.mRight.setVisibility(0);
            } else {
                activity.mRight.setVisibility(8);
            }
            if (activity.imgOk.getVisibility() == 8) {
                activity.imgOk.setVisibility(0);
                activity.mCardBgLayout.getCardBg().setImageResource(2130837609);
            } else {
                activity.imgOk.setVisibility(8);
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
