package com.mathworks.toolbox.distcomp.remote.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread factory that names threads based upon the provided prefix followed by a counter which is incremented for
 * each thread created. Each thread is marked as a daemon thread.
 */
public final class DaemonThreadFactory implements ThreadFactory {

	/**
	 * Starts at zero, so the first thread is named prefix + "0". getAndIncrement hands each
	 * concurrent caller a distinct number.
	 */
	private final AtomicInteger fCounter = new AtomicInteger(0);
	private final String fPrefix;

	/**
	 * Create a new factory that names threads starting with the provided prefix with an incrementing counter added. For
	 * example, if the prefix is "Foo" then the threads will be named: Foo0, Foo1, Foo2, etc.
	 * 
	 * @param prefix
	 *            prefix to use in thread names.
	 */
	public DaemonThreadFactory(final String prefix) {
		fPrefix = prefix;
	}

	public Thread newThread(final Runnable runnable) {
		final String threadName = fPrefix + fCounter.getAndIncrement();
		final Thread thread = new Thread(runnable, threadName);
		// Daemon threads do not keep the JVM alive once all non-daemon threads have ended.
		thread.setDaemon(true);
		return thread;
	}
}
