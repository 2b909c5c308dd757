// Stand-in for the ad service's executor (com.ixtavio.mobad.service): one service thread for callback work.
package com.ixtavio.mobad.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ServiceExecutor {
    private static final ExecutorService SERVICE = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ad-service");
        t.setDaemon(true);
        return t;
    });

    public static void execute(Runnable task) {
        SERVICE.execute(task);
    }
}
