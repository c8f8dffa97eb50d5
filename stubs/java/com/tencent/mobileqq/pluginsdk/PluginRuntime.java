// Stand-in for the host app's plug-in SDK (not this project's code): the runtime the host keeps
// for a loaded plug-in. The host creates it and calls onCreate.
package com.tencent.mobileqq.pluginsdk;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;

public class PluginRuntime {

    public void onCreate(Bundle savedInstanceState) {
    }

    protected void onDestroy() {
    }

    /** The application of the process the plug-in runs in. */
    public Application getApplication() {
        return ActivityThread.currentApplication();
    }
}
