/*
 * Image-load callback that reveals one fixed view in a NetBaseActivity once an image arrives.
 */
package com.gardatec.android.qqplugin.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.gardatec.android.qqplugin.util.ImageUtil;

class ImageShownCallback
  implements ImageUtil.ImageDataCallback
{
  final NetBaseActivity activity;

  ImageShownCallback(NetBaseActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onComplete(String imageUrl, Bitmap bitmap)
  {
    View view = this.activity.findViewById(2131296300);
    // The view stays as it was when the lookup finds nothing or no bitmap is delivered, and the
    // URL argument is ignored.
    if ((view != null) && (bitmap != null))
      view.setVisibility(View.VISIBLE);
  }
}
