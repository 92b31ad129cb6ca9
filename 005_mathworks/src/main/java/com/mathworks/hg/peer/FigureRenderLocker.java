package com.mathworks.hg.peer;

import javax.swing.SwingUtilities;

/**
 * FigureRenderLocker assures that the AWT Event Thread does not take
 * control while rendering work is done on another thread.
 *
 * When the method "blockAwtThread" is called a new Runnable is placed on the
 * AWTEventQueue. When the Runnable is executed, it waits on a latch.
 *
 * Once the work is complete, "unblockAwtThread" is called
 * to release the Runnable so it can continue.
 */
class FigureRenderLocker {

    /**
     * The latch pair held by this single instance is the only block state, so only one block can
     * be outstanding at a time.
     */
    private static final FigureRenderLocker sSingleton = new FigureRenderLocker();

    private SafeLatch fLatchRun;
    private RenderLatch fLatchLock;

    private FigureRenderLocker() {}

    /**
     * Call the singleton instance from here to block the Java AWT Thread
     *
     * @return whether the AWT thread is now blocked
     */
    public static boolean blockAwtThread() {

        DebugUtilities.logMessage(4096,
                "FigureRenderLocker.blockAwtThread", null);
        assert sSingleton != null;
        return sSingleton.doBlockAwtThread();
    }

    /**
     * Call the singleton instance from here to unblock the Java AWT Thread
     *
     * @return always false
     */
    public static boolean unblockAwtThread() {

        DebugUtilities.logMessage(4096,
                "FigureRenderLocker.unblockAwtThread", null);
        assert sSingleton != null;
        return sSingleton.doUnblockAwtThread();
    }

    /**
     * Whether the AWT thread is blocked now (between blockAwtThread and unblockAwtThread).
     */
    public static boolean isBlocked() {
        return sSingleton.fLatchLock != null && sSingleton.fLatchLock.inRenderLock();
    }

    /**
     * Actually does the work for blockAwtThread
     *
     * @return whether the AWT thread is now blocked
     */
    private boolean doBlockAwtThread() {

        boolean ret = false;
        DebugUtilities.logMessage(4096,
                "FigureRenderLocker.doBlockAwtThread", this);
        // A second block before an unblock queues nothing and returns false, because the latches
        // are still set.
        if (fLatchRun == null && fLatchLock == null) {
            fLatchRun = new SafeLatch();
            fLatchLock = new RenderLatch();

            // Must not be called on the event dispatch thread: the caller would wait for a
            // runnable that the same thread has to run.
            SwingUtilities.invokeLater(new WaitRunnable(fLatchRun,
                    fLatchLock));
            lockWait(fLatchRun);
            if (Thread.currentThread().isInterrupted()) {
                // The runnable has not started; release it so it passes through when it runs.
                doUnblockAwtThread();
                return false;
            }
            ret = fLatchLock.inRenderLock();
            assert ret;
        }

        return ret;
    }

    /**
     * Actually does the work for unblockAwtThread
     *
     * @return always false
     */
    private boolean doUnblockAwtThread() {

        DebugUtilities.logMessage(4096,
                "FigureRenderLocker.doUnblockAwtThread", this);

        boolean ret = false;
        if (fLatchLock != null) {
            // The fields are cleared even without a prior block, so the next block always starts
            // fresh.
            fLatchLock.release();
        }
        fLatchRun = null;
        fLatchLock = null;

        return ret;
    }

    /**
     * Waits on the given sync, logging any exception.
     *
     * @param s the sync to acquire
     */
    static void lockWait(Sync s) {
        try {
            // Exceptions are logged and swallowed, so the caller continues even if it never
            // acquired the sync; an interruption is kept on the thread's interrupt status.
            s.acquire();
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            DebugUtilities.logMessage(4096,
                    "FigureRenderLock.locWait Exception", e);
        }
    }

    /**
     * Subclass for type safety. Also exposes the inRenderLock method based on
     * the latch state.
     */
    private class RenderLatch extends Latch {

        public synchronized boolean inRenderLock() {
            return !this.latched_;
        }
    }

    /**
     * The Runnable added to the AWT event queue.
     */
    private static class WaitRunnable implements Runnable {

        private SafeLatch fSafeLatchRun;
        private Latch fLatchRender;

        private WaitRunnable(SafeLatch safeLatchRun, Latch latchRender) {
            assert safeLatchRun != null && latchRender != null;
            fSafeLatchRun = safeLatchRun;
            fLatchRender = latchRender;
        }

        /**
         * Notifies the calling thread that it is running, then waits
         * until unblockAwtThread releases the render latch.
         */
        public void run() {
            // The run latch is released before waiting on the render latch; in the reverse order,
            // both threads would wait forever.
            DebugUtilities.logMessage(
                    4096,
                    "WaitRunnable:run", this);
            /*
             * ===> signals the calling thread to continue
             */
            fSafeLatchRun.release();

            /*
             * locks the Java AWT thread and does not return until unlocked
             */
            lockWait(fLatchRender);
            DebugUtilities.logMessage(
                    4096,
                    "WaitRunnable out of run", this);
        }
    }

}
