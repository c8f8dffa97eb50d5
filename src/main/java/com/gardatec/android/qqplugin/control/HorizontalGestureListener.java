/*
 * Maps touch gestures onto HorizontalListView: down and fling go straight to the list, scrolls add
 * to its nextX offset and request a layout, and taps and long presses are hit-tested against the
 * visible children to fire the list's item listeners. The child at visible position i maps to
 * adapter index leftViewIndex + 1 + i.
 */
package com.gardatec.android.qqplugin.control;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * The gesture listener of HorizontalListView.
 * 
 * Responds to gesture events when the user is interacting with the touch screen.
 */
class HorizontalGestureListener extends GestureDetector.SimpleOnGestureListener {
    
	final HorizontalListView ctrl;
	
	HorizontalGestureListener(HorizontalListView ctrl){
		this.ctrl = ctrl;
	}

    /**
     * Compares the event's raw screen coordinates with the child's on-screen bounds, so the list's
     * own position on screen does not matter.
     */
    private boolean isTouchInside(MotionEvent e, View child) {
    	Rect childRect = new Rect();
    	int[] childLocation = new int[2];
    	child.getLocationOnScreen(childLocation);
    	int left = childLocation[0];
    	int right = left + child.getWidth();
    	int top = childLocation[1];
    	int bottom = top + child.getHeight();
    	childRect.set(left, top, right, bottom);
    	return childRect.contains((int)e.getRawX(), (int)e.getRawY());
    }
    
    @Override
    public boolean onDown(MotionEvent e) {
    	return ctrl.onDown(e);
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
    	return ctrl.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public void onLongPress(MotionEvent e) {
    	int n = ctrl.getChildCount();
        for (int i = 0; i < n; i++) {
            View child = ctrl.getChildAt(i);
        	if (isTouchInside(e, child)) {
                if (ctrl.itemLongClickListener != null) {
	            	// Example: with leftViewIndex = 4, the third visible child (i = 2) is adapter
	            	// item 7.
	            	int index = ctrl.leftViewIndex + 1 + i;
		            long id = ctrl.adapter.getItemId(index);
		            ctrl.itemLongClickListener.onItemLongClick(ctrl, child, index, id);
                }
                // The loop stops at the first child containing the touch even when no listener is
                // set, so at most one item responds.
                break;
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
    	synchronized(ctrl){
        	// GestureDetector reports distanceX as previous minus current position, so dragging
        	// the finger left makes it positive and increases nextX.
        	ctrl.nextX += (int) distanceX;
        }
        // Only the offset changes here; children are repositioned by the layout pass this
        // requests.
        ctrl.requestLayout();
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        for (int i=0; i<ctrl.getChildCount(); i++) {
            View child = ctrl.getChildAt(i);
            if (isTouchInside(e,child)) {
            	if (ctrl.itemClickListener != null) {
            		// Click and selected listeners both fire for the same tap, click first, with
            		// the same index and id.
            		ctrl.itemClickListener.onItemClick(ctrl, child, ctrl.leftViewIndex + 1 + i,
                        ctrl.adapter.getItemId(ctrl.leftViewIndex + 1 + i));
            	}
            	if(ctrl.itemSelectedListener != null){
            		ctrl.itemSelectedListener.onItemSelected(ctrl, child, ctrl.leftViewIndex + 1 + i,
            				ctrl.adapter.getItemId(ctrl.leftViewIndex + 1 + i));
            	}
            	break;
            }
        }
        // The tap counts as handled even when it hit no child.
        return true;
    }
}
