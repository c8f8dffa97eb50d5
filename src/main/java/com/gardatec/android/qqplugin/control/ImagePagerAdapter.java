/*
 * PagerAdapter over the prebuilt page views in ImagePagerDialog.pageLayouts: each page key is the
 * view itself, which instantiateItem attaches to the pager and destroyItem detaches.
 */
package com.gardatec.android.qqplugin.control;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 提供给ImagePagerDialog使用的内部私有Adapter 提供了对图片滚动活动的支持
 */
class ImagePagerAdapter extends PagerAdapter {

	final ImagePagerDialog ctrl;
	
	ImagePagerAdapter(ImagePagerDialog ctrl){
		this.ctrl = ctrl;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (null != ctrl.pageLayouts) {
			// Only detaches the view; the page stays in pageLayouts for later reuse.
			container.removeView((View) ctrl.pageLayouts.get(position));
		}
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages, so the pager stays empty until pages are built.
		return ctrl.pageLayouts == null ? 0 : ctrl.pageLayouts.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object obj = null == ctrl.pageLayouts ? null : ctrl.pageLayouts
				.get(position);
		// A null entry is returned as null without adding anything to the container.
		if (null == obj) {
			return null;
		}
		container.addView((View) obj);
		return ctrl.pageLayouts.get(position);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Valid because instantiateItem returns the view itself as the page key.
		return arg0 == arg1;
	}
	
}
