// Stand-in for the host app's theme engine (not this project's code): follows the host's skin
// for an activity. The stand-in host has one skin only, so there is nothing to follow.
package com.tencent.theme;

import android.app.Activity;

public class SkinnableActivityProcesser {

    public interface Callback {
        void onPostThemeChanged();
    }

    private Activity mActivity;
    private Callback mCallback;

    public SkinnableActivityProcesser(Activity activity, Callback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    /** Stops following the skin. */
    public void destory() {
        mActivity = null;
        mCallback = null;
    }
}
