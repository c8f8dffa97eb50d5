/*
 * When the animation ends, shows the activity's view unless the banner has been closed, and hides
 * the tips view. The start and repeat callbacks do nothing. It reads and changes fields of the
 * BusCardActivity it was built with.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;

class BannerAnimationListener implements android.view.animation.Animation.AnimationListener
{

    @Override
    public void onAnimationEnd(android.view.animation.Animation animation) {
        // isBannerClose keeps a closed banner hidden even though the animation that would reveal
        // it has finished.
        if (activity.view != null && !activity.isBannerClose) {
            activity.view.setVisibility(View.VISIBLE);
        }
        if (activity.mTips != null) {
            activity.mTips.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(android.view.animation.Animation animation) {

    }

    @Override
    public void onAnimationStart(android.view.animation.Animation animation) {

    }

    BannerAnimationListener( BusCardActivity activity1) {
        this.activity = activity1;
    }

    final BusCardActivity activity;
}
