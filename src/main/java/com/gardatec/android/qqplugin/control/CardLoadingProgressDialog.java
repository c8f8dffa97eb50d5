/*
 * Shows a modal loading dialog with a pointer image sliding across it forever and, in load mode, a
 * percentage text advanced by a main-thread timer. The timer counts up by 4 every 200 ms. When a
 * ceiling has been set with setRechargeCount, it holds at that ceiling, and addProgressCount
 * raises the ceiling. stopAnimation ends the timer and the slide, and can force the text to 100%
 * through a caller's handler. The timer's runnable, handler, stop flag, counter and ceiling are
 * fields shared by init, setLoadFlag and stopAnimation.
 */
package com.gardatec.android.qqplugin.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mobileqq.buscard.R;

public class CardLoadingProgressDialog extends Dialog
{
  protected ImageView mPointerView;
  private TextView mProgressPercent;
  private TextView mProgressTxt;
  private int mTotal = 100;
  private TranslateAnimation mTranslateAmin;
  private boolean isStop = false;
  private Handler mShowHandler;
  private Runnable mPercentRunble = null;
  /**
   * Counter shown as the percentage; it starts at 1, so the ticks read 1%, 5%, 9% and so on.
   */
  private int mhasGone = 1;

  /**
   * Ceiling for the counter; 0 means only the 100% cap applies.
   */
  private int steplength = 0;

  public CardLoadingProgressDialog(Context context, int theme, String txt, boolean isLoad)
  {
    super(context, theme);
    init(context, txt, isLoad);
  }

  public CardLoadingProgressDialog(Context context, String txt, boolean isLoad)
  {
    super(context);
    init(context, txt, isLoad);
  }

  protected void init(final Context ctx, String txt, boolean isLoad)
  {
    setContentView(R.layout.qb_tenpay_bus_reload_dialog_loading);
    // Full window width and wrapped height.
    getWindow().setLayout(-1, -2);
    this.mPointerView = ((ImageView)findViewById(R.id.qb_loading_pointer));
    this.mProgressTxt = ((TextView)findViewById(R.id.tenpay_progress_txt));
    this.mProgressTxt.setText(txt);
    this.mProgressPercent = ((TextView)findViewById(R.id.progress_percent_txt));
    // The pointer moves from one of its own widths to the left of its place to one parent width to
    // the right, and the Y position does not change; each pass takes 1500 ms and repeats without
    // end.
    this.mTranslateAmin = new TranslateAnimation(1, -1.0F, 2, 1.0F, 1, 0.0F, 1, 0.0F);
    this.mTranslateAmin.setDuration(1500L);
    this.mTranslateAmin.setRepeatCount(-1);
    this.mPointerView.startAnimation(this.mTranslateAmin);
    if (isLoad)
    {
      this.mProgressPercent.setVisibility(View.VISIBLE);
      this.isStop = false;
      this.mPercentRunble = new Runnable()
      {
        public void run()
        {
          // The flag is checked so that a tick already running when stopAnimation clears it does
          // not post itself again.
          if (!isStop){
        	    
              if (steplength > 0) {
            	 
                  // Once the counter passes the ceiling it is pulled back, and the text keeps
                  // showing the ceiling on every tick. For example, a ceiling of 25 shows 25%, the
                  // counter goes to 29, and the next tick pulls it back to 25.
                  if (mhasGone > steplength) {
                	
                      mhasGone = steplength;
                      if (mPercentRunble != null)
                          mShowHandler.removeCallbacks(mPercentRunble);
                  }
              }
	                
	            if ( mhasGone > 100)
	            {
	              mhasGone = 100;
	            }
	            String percent =mhasGone + "%";
	            mProgressPercent.setText(percent);
	            mhasGone+=4;
	            mShowHandler.postDelayed(this, 200L);
          }
        }
      };
      this.mShowHandler = new Handler(Looper.getMainLooper());
      this.mShowHandler.postDelayed(this.mPercentRunble, 200L);
    }
    else
    {
      this.mProgressPercent.setVisibility(View.GONE);
    }
    // The dialog cannot be dismissed by back or an outside touch.
    setCancelable(false);
    setOnKeyListener(new DialogInterface.OnKeyListener()
    {
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
      {
        // Key code 84 is the search key; only its first press is consumed, and repeats and all
        // other keys pass through.
        return (keyCode == 84) && (event.getRepeatCount() == 0);
      }
    });
  }

  /**
   * Same timer as in init; the counter is not reset, so the percentage resumes from its current
   * value.
   */
  public void setLoadFlag(boolean isLoad)
  {
    if (isLoad)
    {
      this.mProgressPercent.setVisibility(View.VISIBLE);
      
      this.isStop = false;
      
      this.mPercentRunble = new Runnable()
      {
        public void run()
        {
          if (!isStop){
	        
	            if ((steplength > 0))
	            {
		            if ((mhasGone > steplength))
		            {
		              mhasGone = steplength;
		              if (mPercentRunble != null)
		            	  mShowHandler.removeCallbacks(mPercentRunble);
		            }     
	          
	            }
	            if (mhasGone > 100)
	            {
	              mhasGone = 100;
	            }
	            String percent = mhasGone + "%";
	            mProgressPercent.setText(percent);
	            mhasGone+=4;
	            mShowHandler.postDelayed(this, 200L);
          
        }
        }
      };
      this.mShowHandler = new Handler(Looper.getMainLooper());
      this.mShowHandler.postDelayed(this.mPercentRunble, 200L);
    }
    else
    {
      this.mProgressPercent.setVisibility(View.GONE);
    }
  }

  public void setRechargeCount(int rechargeCount)
  {
    // For example, 4 gives a ceiling of 25, and 0 or a negative count falls back to 5, which gives
    // 20.
    if (rechargeCount <= 0)
      rechargeCount = 5;
    this.steplength = (100 / rechargeCount);
  }

  public void addProgressCount()
  {
    // Doubles the ceiling; with a start of 25 it goes 50 and then 100, which is capped to 90, so
    // the timer alone never reaches 100%.
    this.steplength += this.steplength;
    if (this.steplength >= 98)
      this.steplength = 90;
  }

  public void stopAnimation(Handler mainHandler)
  {
    if (mainHandler !=null){
	   // The final 100% text goes through the caller's handler, so it is shown even after this
	   // dialog's own handler has been dropped below.
	   mainHandler.post(new Runnable()
	    {
	      public void run()
	      {
	        if (mProgressPercent != null)
	          mProgressPercent.setText("100%");
	      }
	    });
    }
    if (this.mShowHandler != null)
    {
      this.isStop = true;
      if (this.mPercentRunble != null) {
    	  this.mShowHandler.removeCallbacks(this.mPercentRunble);
      }
    
      this.mShowHandler = null;
    }
    // The slide is cancelled only if it has begun, and the field is then cleared, so a second call
    // skips this step.
    if ((this.mTranslateAmin != null) && (this.mTranslateAmin.hasStarted()))
    {
      this.mTranslateAmin.cancel();
      this.mTranslateAmin = null;
    }
  }
}
