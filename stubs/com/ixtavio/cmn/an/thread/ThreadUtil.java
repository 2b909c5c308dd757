// Stand-in for the ad SDK's common thread helper (com.ixtavio.cmn.an.thread).
package com.ixtavio.cmn.an.thread;

public final class ThreadUtil {
    private ThreadUtil() {}

    public static void runOnBackground(Runnable task) {
        new Thread(task, "ad-background").start();
    }
}
