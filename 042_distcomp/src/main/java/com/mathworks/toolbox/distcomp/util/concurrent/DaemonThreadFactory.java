/*
 * Builds threads through a delegate factory from NamedThreadFactory, keyed by a name prefix and
 * optionally a logger, then marks each returned thread as a daemon.
 */
package com.mathworks.toolbox.distcomp.util.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.logging.Logger;

/**
 * A thread factory which produces Daemon threads that deal with uncaught exceptions.
 */
public final class DaemonThreadFactory implements ThreadFactory {

    private final ThreadFactory fThreadFactory;

    public DaemonThreadFactory(final String prefix) {
        super();
        fThreadFactory = NamedThreadFactory.createDaemonThreadFactory(prefix);
    }

    public DaemonThreadFactory(final String prefix, final Logger logger) {
        super();
        fThreadFactory = NamedThreadFactory.createDaemonThreadFactory(prefix, logger);
    }

    public Thread newThread(final Runnable r) {
        final Thread thread = fThreadFactory.newThread(r);
        // Forced here whatever the delegate returned, so no thread from this factory keeps the JVM
        // running.
        thread.setDaemon(true);
        return thread;
    }
}
