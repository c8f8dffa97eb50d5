package com.gardatec.android.qqplugin.memoryleak;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Leak inspection of finished activities; the listener decides which activities are watched and
 * hears about leaks and heap dumps.
 */
public class LeakInspector {

    public interface InspectorListener {
        boolean filter(Activity act);

        void onLeaked(String canaryName, WeakReference<Object> ref);

        List<String> onPrepareDump(String reason);

        void onFinishDump(boolean success, String reason, String filePath);
    }
}
