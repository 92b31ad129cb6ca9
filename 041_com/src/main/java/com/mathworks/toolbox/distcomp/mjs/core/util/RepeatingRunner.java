package com.mathworks.toolbox.distcomp.mjs.core.util;

import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs a given action in its own dedicated thread whenever it is marked for run.
 */
public final class RepeatingRunner {

    /** Thread factory for all worker threads */
    private static final ThreadFactory THREAD_FACTORY = ConcurrencyUtil.createThreadFactory(RepeatingRunner.class.getSimpleName());

    /** The action itself */
    private final Runnable fRunnable;

    /** Signal for action invocation */
    private final Signal fSignal = new Signal();

    /** Internal thread used for execution */
    private volatile Thread fThread;

    /** Internal bit used for shutdown coordination */
    private volatile boolean fStopped = false;

    /**
     * Create a new instance of {@link RepeatingRunner} and call
     * {@link #start()} in order to begin its thread.
     * 
     * @param runnable
     *            The runnable to execute
     */
    public static RepeatingRunner createAndPrepareToRun(Runnable runnable) {
        // The worker thread is already started when the instance is returned.
        RepeatingRunner repeatingRunner = new RepeatingRunner(runnable);
        repeatingRunner.start();
        return repeatingRunner;
    }

    /**
     * Create a new instance of {@link RepeatingRunner}.
     * 
     * @param runnable
     *            The runnable to execute
     */
    private RepeatingRunner(Runnable runnable) {
        fRunnable = runnable;
    }

    /**
     * Start the runner's execution. Note that while it is safe to call this
     * method in the constructor, we should be careful of adding any code that
     * wouldn't be safe to execute in the constructor to this method lest
     * another instance method which calls this method also be added.
     */
    private void start() {
        // One thread per instance. After waking it rechecks fStopped, so the signal from shutdown
        // exits without running the action. If fRunnable throws, the loop and the thread end.
        fThread = THREAD_FACTORY.newThread(() -> {
            while (!fStopped) {
                fSignal.awaitUninterruptibly();

                if (fStopped) {
                    break;
                }

                // Reset before running: a markForRun during the run counts down the new latch and
                // causes one more pass. Several marks during one run collapse into a single pass.
                fSignal.reset();
                fRunnable.run();
            }
        });
        fThread.start();
    }

    /**
     * Signal the internal thread in order to trigger immediate execution.
     */
    public void markForRun() {
        fSignal.signal();
    }

    /**
     * Initiate shutdown of the internal thread
     */
    public void shutdown() {
        // The flag is set before signalling so that the woken thread sees it and exits.
        fStopped = true;
        fSignal.signal();
    }

    /**
     * Await the shutdown of the internal thread.
     * 
     * @throws InterruptedException
     */
    public void awaitShutdown(long timeoutMillis) throws InterruptedException {
        // A timeout of 0 waits forever. Returns silently if the thread is still alive when the
        // timeout passes.
        fThread.join(timeoutMillis);
    }

    /**
     * Tiny wrapper class for the countdown latch that can do awaitUninterruptibly
     */
    private static final class Signal {

        /**
         * Count of 1: once counted down, await returns at once until reset installs a fresh latch.
         */
        private final AtomicReference<CountDownLatch> fLatch = new AtomicReference<CountDownLatch>(new CountDownLatch(1));

        private void signal() {
            fLatch.get().countDown();
        }

        /**
         * Interrupts are logged and ignored; only signal ends the wait.
         */
        private void awaitUninterruptibly() {
            while (true) {
                try {
                    fLatch.get().await();
                    return;
                } catch (InterruptedException e) {
                    Logger.log(DistcompLevel.ONE, this, "Caught interrupt exception in awaitUninterruptibly()", e);
                }
            }
        }

        private void reset() {
            fLatch.set(new CountDownLatch(1));
        }
    }
}
