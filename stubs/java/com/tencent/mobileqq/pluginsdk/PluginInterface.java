// Stand-in for the host app's plug-in SDK (not this project's code): the channel through which a
// plug-in sends commands to the host process.
package com.tencent.mobileqq.pluginsdk;

import android.os.Bundle;

import com.tencent.mobileqq.pluginsdk.ipc.RemoteResultCallback;

public interface PluginInterface {

    /** Sends a command and waits for the host's answer (null when the host has none). */
    Bundle transfer(String cmd, Bundle request);

    /** Sends a command; the host's answer comes to the callback on the main thread. */
    void transferAsync(String cmd, Bundle request, RemoteResultCallback callback);
}
