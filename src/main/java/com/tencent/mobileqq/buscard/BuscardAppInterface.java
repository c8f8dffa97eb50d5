/*
 * A plugin runtime that stores itself as a static instance in onCreate and serves as the
 * LeakInspector listener, whose callbacks here only write log lines. getInstance returns null
 * until onCreate has run.
 */
package com.tencent.mobileqq.buscard;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.tencent.mobileqq.pluginsdk.PluginRuntime;
import com.gardatec.android.qqplugin.memoryleak.LeakInspector;
import com.gardatec.android.qqplugin.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class BuscardAppInterface extends PluginRuntime implements LeakInspector.InspectorListener {

    private static BuscardAppInterface instance;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static BuscardAppInterface getInstance() {
        return instance;
    }

    @Override
    public boolean filter(Activity act) {
        // Returns true for every activity on API 20 and above and false below, without looking at
        // the activity passed in.
        return Build.VERSION.SDK_INT >= 20;
    }

    @Override
    public void onLeaked(String canaryName, WeakReference<Object> ref) {
        LogUtil.d("LeakInspector", "检测到内存泄漏");

    }

    @Override
    public List<String> onPrepareDump(String reason) {
        LogUtil.d("LeakInspector", reason + "泄漏，正在生成dump文件");
        // Returns null, so no list is supplied to the dump step.
        return null;
    }

    @Override
    public void onFinishDump(boolean success, String reason, String filePath) {
        LogUtil.d("LeakInspector", reason + " dump" + (success ? "成功，文件路径为" + filePath : "失败"));
    }

}
