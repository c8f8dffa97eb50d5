/*
 * TimerTask that moves FlowingButton.pathPercent back and forth in steps of 2 and asks the button
 * to redraw after every step.
 */
package com.gardatec.android.qqplugin.control;

import java.util.TimerTask;

/**
 * timer task for drawing the flow effect
 */
class FlowingTimerTask extends TimerTask {

    final FlowingButton ctrl;
    
    FlowingTimerTask(FlowingButton ctrl){
        this.ctrl = ctrl;
    }
    
    @Override
    public void run() {
        if (ctrl.bDrawIncrease) {
            ctrl.pathPercent += 2;
            // The direction flips only after the limit is passed, so the value reaches 502 before
            // falling and -2 before rising.
            if (ctrl.pathPercent > 500) {
                ctrl.bDrawIncrease = false;
            }
        } else {
            ctrl.pathPercent -= 2;
            if (ctrl.pathPercent < 0) {
                ctrl.bDrawIncrease = true;
            }
        }
        // postInvalidate is used because Timer tasks run off the UI thread.
        ctrl.postInvalidate();
    }

}
