/*
 * Makes daemon threads named from a fixed prefix and a counter starting at 1: prefix "Sync" gives
 * "Sync: 1", then "Sync: 2". Daemon threads do not keep the JVM alive.
 */
package com.mathworks.toolbox.shared.computils.threads;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class CountingThreadFactory implements ThreadFactory {
    private final AtomicInteger fThreadCount = new AtomicInteger(0);
    private final String fName;

    public CountingThreadFactory(final String name) {
        fName = name;
    }

    public Thread newThread(final Runnable runnable) {
        final Thread thread;
        thread = new Thread(runnable);
        thread.setName(fName + ": " + fThreadCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
