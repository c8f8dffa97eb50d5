// Stand-in for the host app's plug-in SDK (not this project's code): the base of a plug-in's
// service. The host routes the Service callbacks to the IOn... methods.
package com.tencent.mobileqq.pluginsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PluginService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        IOnCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return IOnStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return IOnBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return IOnUnbind(intent);
    }

    @Override
    public void onDestroy() {
        IOnDestroy();
        super.onDestroy();
    }

    public void IOnCreate() {
    }

    public void IOnStart(Intent intent, int startId) {
    }

    /** As Service.onStartCommand: passes the start on to IOnStart and asks to be kept running. */
    public int IOnStartCommand(Intent intent, int flags, int startId) {
        IOnStart(intent, startId);
        return START_STICKY;
    }

    public IBinder IOnBind(Intent intent) {
        return null;
    }

    public boolean IOnUnbind(Intent intent) {
        return false;
    }

    public void IOnDestroy() {
    }
}
