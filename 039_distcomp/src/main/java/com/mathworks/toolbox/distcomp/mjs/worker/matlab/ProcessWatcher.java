package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

/**
 * A class that looks after notifying a registered
 * <code>ProcessStateListener</code> when a process's state changes.
 */
public class ProcessWatcher {
    private final Thread fStartThread;
    private final Thread fEndThread;
    
    /**
     * Constructs a
     * <code>ProcessWatcher</code> to monitor a process and notify its
     * listener when it changes state.
     * @param process The process to monitor.
     * @param pinger The class that will be used to ping the process to decide
     * when it has started up.
     * @param listener The
     * <code>ProcessStateListener</code> to notify of state changes in the process.
     */
    public ProcessWatcher(final Process process,
                          final Pinger pinger,
                          final ProcessStateListener listener) {
        final Runnable startRunnable = new Runnable() {
            @Override
            public void run() {
                // Polls once a second. An interrupt that arrives during ping leaves the flag set,
                // so the next sleep throws at once. Either way the process is destroyed and
                // processStarted is not called.
                while (!pinger.ping()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        process.destroy();
                        return;
                    }
                }
                
                listener.processStarted();
            }
        };
        
        fStartThread = new Thread(startRunnable);
        // Daemon thread, so a watcher that is still waiting does not keep the JVM alive.
        fStartThread.setDaemon(true);
        
        // Monitor the process to see when it ends
        final Runnable endRunnable = new Runnable() {
            @Override
            public void run() {
                int exitCode;
                try {
                    // Blocks until the process exits.
                    exitCode = process.waitFor();
                } catch (InterruptedException e) {
                    process.destroy();
                    // destroy does not wait, so wait here until the process has exited.
                    while (true) {
                        try {
                            exitCode = process.waitFor();
                            break;
                        } catch (InterruptedException ignored) {
                            // Keep waiting for the destroyed process to exit.
                        }
                    }
                }
                // Stop looking for the process to start up if necessary.
                fStartThread.interrupt();
                listener.processShutdown(exitCode);
            }
        };
        
        fEndThread = new Thread(endRunnable);
        fEndThread.setDaemon(true);
    }
    
    /**
     * Starts the process watcher Threads.
     */
    public void startWatching() {
        // Each thread can start only once. A second call throws IllegalThreadStateException.
        fStartThread.start();
        fEndThread.start();
    }
    
    /**
     * Gets the Thread watching for the process to start.
     * @return The Thread watching for the process to start.
     */
    public Thread getStartWatcherThread() {
        return fStartThread;
    }
    
    /**
     * Gets the Thread watching for the process to end.
     * @return The Thread watching for the process to end.
     */
    public Thread getEndWatcherThread() {
        return fEndThread;
    }
}
