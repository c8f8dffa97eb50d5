/*
 * When an animation ends, builds a FlowingButton with the stored text, positions it near the
 * bottom of the activity's RelativeLayout and adds it there. Any earlier button with the same tag
 * is replaced first. The button's ReservoirClickListener reads the activity and reservoirId back
 * through this listener.
 */
package com.gardatec.android.qqplugin.activity;

import com.gardatec.android.qqplugin.control.FlowingButton;

class EventButtonAnimatorListener implements android.animation.Animator.AnimatorListener
{

    @Override
    public void onAnimationCancel(android.animation.Animator animation) {

    }

    @Override
    public void onAnimationEnd(android.animation.Animator animation) {
        // Density turns the 45-unit bottom margin into pixels; at density 2.0 the margin becomes
        // 90.
        float scale = activity.getResources().getDisplayMetrics().density;
        FlowingButton button = new FlowingButton(activity, buttonText);
        button.setTag("FLOWING_BUTTON");
        button.setOnClickListener( new ReservoirClickListener(this));
        android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        lp.addRule(12, -1);
        lp.addRule(14, -1);
        lp.setMargins(0, 0, 0, (int)(45F * scale));
        button.setLayoutParams(lp);
        android.widget.RelativeLayout layout = (android.widget.RelativeLayout)activity.findViewById(2131296311);
        // The fixed tag lets a later run find and remove the previous button, so at most one such
        // button stays in the layout.
        if (layout.findViewWithTag(button.getTag()) != null) {
            layout.removeView(layout.findViewWithTag(button.getTag()));
        }
        layout.addView(button);
    }

    @Override
    public void onAnimationRepeat(android.animation.Animator animation) {

    }

    @Override
    public void onAnimationStart(android.animation.Animator animation) {

    }

    EventButtonAnimatorListener( BusCardActivity activity1, String s, String s1) {
        this.activity = activity1;
        this.buttonText = s;
        this.reservoirId = s1;
    }

    final BusCardActivity activity;

    final String buttonText;

    final String reservoirId;
}
