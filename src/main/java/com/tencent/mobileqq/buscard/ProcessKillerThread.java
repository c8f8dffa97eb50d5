/*
 * A thread whose run kills the current process by its own pid. It holds the ExitBroadcastReceiver
 * it was given.
 */
package com.tencent.mobileqq.buscard;

class ProcessKillerThread extends Thread {
    final ExitBroadcastReceiver owner;

    ProcessKillerThread(ExitBroadcastReceiver exitbroadcastreceiver) {
        super();
        owner = exitbroadcastreceiver;
    }

    @Override
    public void run() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
