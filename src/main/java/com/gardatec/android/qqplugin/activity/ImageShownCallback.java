package com.gardatec.android.qqplugin.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.gardatec.android.qqplugin.util.ImageUtil;

/**
 * Shows the view only when a non-null bitmap arrives. It never hides the view again.
 */
class ImageShownCallback
  implements ImageUtil.ImageDataCallback
{
  final NetBaseActivity activity;

  ImageShownCallback(NetBaseActivity paramNetBaseActivity)
  {
    this.activity = paramNetBaseActivity;
  }

  @Override
  public void onComplete(String paramString, Bitmap paramBitmap)
  {
    View localView = this.activity.findViewById(2131296300);
    if ((localView != null) && (paramBitmap != null))
      localView.setVisibility(View.VISIBLE);
  }
}
