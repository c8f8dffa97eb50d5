// Stand-in for the host app's plug-in SDK (not this project's code): the base class of the
// plug-in's activities. Here the plug-in runs as an ordinary Activity, so its out-activity (the
// host activity that carries it) is itself.
package com.tencent.mobileqq.pluginsdk;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import mqq.app.QQPermissionDenied;
import mqq.app.QQPermissionGrant;

public class BasePluginActivity extends Activity {

    /** The activity that carries the plug-in; this activity itself here. */
    public Activity mOutActivity = this;

    private ImmersiveConfig mImmersiveConfig;
    private final Map<Integer, Object> mPermissionTargets = new HashMap<Integer, Object>();

    /** Status-bar settings that the host applies to the out-activity. */
    public static class ImmersiveConfig {
        public boolean isNeedColor;
        public boolean isTranslate;
        public int mStatusColor;

        public ImmersiveConfig(Activity activity) {
        }
    }

    public Activity getOutActivity() {
        return mOutActivity;
    }

    protected Activity getActivity() {
        return mOutActivity;
    }

    /** Colours the status bar when isNeedColor is set. */
    public void setImmersiveConfig(ImmersiveConfig config) {
        mImmersiveConfig = config;
        if (config != null && config.isNeedColor && getWindow() != null) {
            getWindow().setStatusBarColor(config.mStatusColor);
        }
    }

    /**
     * Asks for the permissions; the answer goes to the target's method annotated
     * {@link QQPermissionGrant} (all granted) or {@link QQPermissionDenied} (any denied) with the
     * same request code.
     */
    public void requestPermissions(Object target, int requestCode, String... permissions) {
        mPermissionTargets.put(requestCode, target);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Object target = mPermissionTargets.remove(requestCode);
        if (target == null) {
            return;
        }
        boolean granted = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
        }
        for (Method method : target.getClass().getMethods()) {
            QQPermissionGrant grant = method.getAnnotation(QQPermissionGrant.class);
            QQPermissionDenied denied = method.getAnnotation(QQPermissionDenied.class);
            boolean match = granted ? (grant != null && grant.value() == requestCode)
                    : (denied != null && denied.value() == requestCode);
            if (match && method.getParameterTypes().length == 0) {
                try {
                    method.invoke(target);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
