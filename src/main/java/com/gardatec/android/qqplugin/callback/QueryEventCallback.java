/*
 * Receives an event query result: an event package, or an integer error code.
 */
package com.gardatec.android.qqplugin.callback;

import com.gardatec.android.qqplugin.entity.EventPackageEntity;

public interface QueryEventCallback {
    void onQueryEventSuccessed(EventPackageEntity entity);
    void onQueryEventFailed(int errCode);
}
