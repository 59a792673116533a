/*
 * A single enum instance runs each Runnable on a cached thread pool, which reuses idle threads and
 * creates new ones as needed.
 */
package com.qualara.sdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the SDK's network work off the caller's thread.
 */
public enum BackgroundExecutor {

    instance;

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "RhythmSDK");
            // Daemon threads do not stop the JVM from exiting while work is still running.
            thread.setDaemon(true);
            return thread;
        }
    });

    public final void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
