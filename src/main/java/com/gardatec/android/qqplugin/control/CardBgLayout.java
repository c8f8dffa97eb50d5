/*
 * Stacks a card background, a check-mark image, a card image and two wave images by inflating one
 * layout and adding it as this frame's single child, and gives callers access to most of those
 * images. setResId swaps the background and wave pictures. startAnimationForWave and
 * stopAnimationForWave run the wave frame animations. Those two methods share the cached
 * AnimationDrawable fields, so a stop is needed before a start can pick up a wave drawable changed
 * by setResId.
 */
package com.gardatec.android.qqplugin.control;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mobileqq.buscard.R;

public class CardBgLayout extends FrameLayout
{
  ImageView mWaveLeft;
  ImageView mWaveRight;
  private ImageView mCardBg;
  private ImageView mImgOk;
  
  
  public ImageView getmImgOk() {
	return mImgOk;
}
public ImageView getCardBg() {
	return mCardBg;
}
public ImageView getmWaveLeft() {
	return mWaveLeft;
}
public ImageView getmWaveRight() {
	return mWaveRight;
}
private ImageView mCard;

/**
 * Cached on the first start and cleared on stop; while non-null, a later start reuses it instead
 * of re-reading the image's current drawable.
 */
AnimationDrawable mLeftAnimationDrawable = null;
  AnimationDrawable mRightAnimationDrawable = null;

  /**
   * Both constructors build the child views immediately, so the getters and setResId can be used
   * right after construction.
   */
  public CardBgLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setupViews(context);
  }

  public CardBgLayout(Context context)
  {
    super(context);
    setupViews(context);
  }
  /**
   * Call before startAnimationForWave; the wave resources must be animation-list drawables, since
   * the start step casts them to AnimationDrawable.
   */
  public void setResId(int bgresId,int leftresId,int rightresId){
	  mCardBg.setImageResource(bgresId);
	  mWaveLeft.setImageResource(leftresId);
	  mWaveRight.setImageResource(rightresId);
  }

  private void setupViews(final Context context)
  {
    // Inflated without a parent, so the layout's root attributes are resolved only when it is
    // added to this frame below.
    View view = LayoutInflater.from(context).inflate(R.layout.qb_tenpay_bus_card_bg, null);
    mWaveLeft = ((ImageView)view.findViewById(R.id.img_ditips_card_left));
    mWaveRight = ((ImageView)view.findViewById(R.id.img_ditips_card_right));
    this.mCardBg = ((ImageView)view.findViewById(R.id.img_ditips_bg));
    mImgOk = ((ImageView)view.findViewById(R.id.img_ditips_ok));
    mCard = ((ImageView)view.findViewById(R.id.img_ditips_card));
    addView(view);
  }

  public void startAnimationForWave()
  {
    // Each start is posted to that image's queue rather than run inline, so it executes after any
    // pending layout and attach work on the UI thread.
    mWaveLeft.post(new Runnable()
    {
      public void run()
      {
        // The cast throws if the image holds a plain bitmap rather than an AnimationDrawable.
        if (mLeftAnimationDrawable == null)
          mLeftAnimationDrawable = ((AnimationDrawable)mWaveLeft.getDrawable());
        mLeftAnimationDrawable.start();
      }
    });
    mWaveRight.post(new Runnable()
    {
      public void run()
      {
        if (mRightAnimationDrawable == null)
          mRightAnimationDrawable = ((AnimationDrawable)mWaveRight.getDrawable());
        mRightAnimationDrawable.start();
      }
    });
  }

  public void stopAnimationForWave()
  {
    // Stopping is posted to the same queues as starting, so a stop issued right after a start runs
    // after that start.
    mWaveLeft.post(new Runnable()
    {
      public void run()
      {
        if (mLeftAnimationDrawable != null)
        {
          mLeftAnimationDrawable.stop();
          // Nulling the cache makes the next start read whatever drawable setResId has since set.
          mLeftAnimationDrawable = null;
        }
      }
    });
    mWaveRight.post(new Runnable()
    {
      public void run()
      {
        if (mRightAnimationDrawable != null)
        {
          mRightAnimationDrawable.stop();
          mRightAnimationDrawable = null;
        }
      }
    });
  }
}
