package com.mathworks.toolbox.distcomp.worker.matlab;

/**
 * This class enables you to monitor an external process.
 *
 * There are 2 threads: one (the start thread) is used to determine
 * when the process has actually started (e.g. when a ping succeeds).
 * The end thread is used to notify listeners of the process ending.
 *
 */
public class ProcessWatcher {

    private final Thread fStartThread;

    private final Thread fEndThread;

    /**
     * Creates a ProcessWatcher. Call {@link #startWatching()}
     * to start watching the process
     *
     * @param process to watch
     * @param pinger implementation
     * @param listener to events triggered by ProcessWatcher
     */
    public ProcessWatcher(final Process process, final Pinger pinger, final ProcessStateListener listener) {
        Runnable startRunnable = new Runnable() {
            @Override
            public void run() {
                // Polls the pinger once a second until it succeeds. An interrupt, such as the one
                // sent by the end thread, stops polling without reporting processStarted.
                while (!pinger.ping()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // Was interrupted.
                        process.destroy();
                        // The destroy above lets the end thread see the exit and report
                        // processShutdown.
                        return;
                    }
                }
                listener.processStarted();
            }
        };
        fStartThread = new Thread(startRunnable);

        Runnable endRunnable = new Runnable() {
            @Override
            public void run() {
                int exitValue;
                try {
                    exitValue = process.waitFor();
                } catch (InterruptedException e) {
                    // Destroy the process; the start thread is interrupted below
                    // so it's not left waiting on this process.
                    process.destroy();
                    exitValue = process.exitValue();
                }
                // Stops the ping loop once the process has ended. An interrupt during a ping is
                // noticed at the next sleep.
                fStartThread.interrupt();
                listener.processShutdown(exitValue);

            }
        };
        fEndThread = new Thread(endRunnable);
    }

    public void startWatching() {
        // Each thread can be started once. A second call to startWatching throws
        // IllegalThreadStateException from Thread.start.
        fStartThread.start();

        fEndThread.start();
    }

    /**
     * Returns the start watcher thread.
     */
    public Thread getStartWatcherThread() {
        return fStartThread;
    }

    /**
     * Returns the end watcher thread.
     */
    public Thread getEndWatcherThread() {
        return fEndThread;
    }
}
