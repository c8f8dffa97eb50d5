// Stand-in for the host app's plug-in SDK (not this project's code): receives the host's answer
// to an asynchronous command.
package com.tencent.mobileqq.pluginsdk.ipc;

import android.os.Bundle;

public abstract class RemoteResultCallback {

    public abstract void onCallback(Bundle result);
}
