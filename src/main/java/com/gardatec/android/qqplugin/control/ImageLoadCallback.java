/*
 * Receives the outcome of one page-image load started by ImagePagerDialog.buildPages, then either
 * fills that page or closes the dialog.
 */
package com.gardatec.android.qqplugin.control;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.gardatec.android.qqplugin.entity.EventEntity;
import com.gardatec.android.qqplugin.util.ImageUtil;

class ImageLoadCallback implements ImageUtil.ImageDataCallback {
    final ImagePagerDialog dialog;
    final ImageView imageView;
    final EventEntity item;
    final ProgressBar progressBar;

    ImageLoadCallback(ImagePagerDialog dialog, ImageView imageView, EventEntity item, ProgressBar progressBar) {
        this.dialog = dialog;
        this.imageView = imageView;
        this.item = item;
        this.progressBar = progressBar;
    }

    @Override
    public void onComplete(String url, Bitmap bitmap) {
        // If the view, the event or the spinner is missing, the call does nothing and the dialog
        // stays as it is.
        if (imageView == null || item == null || progressBar == null) {
            return;
        }

        // A null url or bitmap is treated as a failed load, so the whole dialog is dismissed
        // instead of showing an empty page.
        if (url == null || bitmap == null) {
            dialog.dismiss();
            return;
        }
        imageView.setImageBitmap(bitmap);
        imageView.postInvalidate();
        progressBar.setVisibility(View.GONE);
        // Storing the bitmap on the event lets a later buildPages show it at once, with no second
        // download.
        item.setPicBitmap(bitmap);
    }
}
