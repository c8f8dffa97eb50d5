/*
 * Delays ImagePagerDialog.addIndicators until the pager has been laid out, so the dots can be
 * placed from its real position and height.
 */
package com.gardatec.android.qqplugin.control;

import android.support.v4.view.ViewPager;

class PagerLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
    final ImagePagerDialog dialog;
    final ViewPager pager;

    PagerLayoutListener(ImagePagerDialog dialog, ViewPager pager) {
        this.dialog = dialog;
        this.pager = pager;
    }

    @Override
    public void onGlobalLayout() {
                /* onGlobalLayout has been called, remove listener */
        pager.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        // Because the listener is removed first, later layout passes cannot add another row of
        // dots.
        dialog.addIndicators(pager);
    }
}
