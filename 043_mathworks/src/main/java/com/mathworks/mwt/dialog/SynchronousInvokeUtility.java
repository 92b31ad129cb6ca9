package com.mathworks.mwt.dialog;

import com.mathworks.util.FactoryUtils;

import javax.swing.SwingUtilities;

/**
 * This utility class allows a non-Swing Thread to execute a Runnable on the AWTEventQueue
 * thread and wait for the result.  
 */
class SynchronousInvokeUtility {
    /**
     * Off the event thread, the event is queued and then polled every 50 ms until it is done. If
     * processPendingEvents returns true, the call returns early with the interrupt flag set, and
     * the event may still run later. On the event thread, executeOnSwingThread is called directly.
     * In that case isDone is never set, and exceptions reach the caller.
     */
    public static void queueSynchronousEvent(SynchronousEvent event) {
        if (!SwingUtilities.isEventDispatchThread()) {
            event.setThread(Thread.currentThread());
            SwingUtilities.invokeLater(event);
            while(!event.isDone()) {
                if (FactoryUtils.processPendingEvents()) {
                    event.setInterruptPending(true);
                    return;
                }
                try {
                    // An interrupt is swallowed and polling continues. The thread's interrupt
                    // status is left cleared.
                    Thread.sleep(50);
                } catch (InterruptedException e) {}
            }
        }
        else {
            event.executeOnSwingThread();
        }
    }
    
    /** 
     * This is an adpater for SynchronousEvent.  All it does is handle the latched semantics
     * and calls a user Runnable on the Swing thread.
     */
    public static class SynchronousEventAdapter extends SynchronousEvent {
        Runnable fRunnable;
        
        public SynchronousEventAdapter(Runnable runnable) {
            fRunnable = runnable;
        }

        public void executeOnSwingThread() {
            // A null runnable makes this a no-op.
            if (fRunnable != null) {
                fRunnable.run();
            }
        }        
    }
    
    
    /**
     * Subclass this class to implement something to execute on Swing thread.  Call 
     * SynchronousInvokeUtility.queueSynchronousEvent(this) to actually do it. After the event 
     * completes, check isInterruptPending() to see if the calling thread was trying to be
     * unceremoniously terminated.  If it is true, then bomb ASAP.
     */
    public static abstract class SynchronousEvent implements Runnable {
        private volatile boolean fDone = false;
        private Thread fThread;
        private boolean fInterruptPending = false;
        
        /**
         * Runs on the Swing thread 
         */
        public abstract void executeOnSwingThread();
        
        /** You shouldn't override this, but just in case you do.... */
        public void run() {
            // Every Error and Exception is caught and printed so that fDone is always set.
            // Otherwise the waiting thread would poll forever.
            try {
                executeOnSwingThread();
            } catch (Error e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                fDone = true;
            }
        }
        
        void setInterruptPending(boolean interruptPending) {
            fInterruptPending = interruptPending;
        }    
        
        public boolean isInterruptPending() {
            return fInterruptPending;
        }
    	
		boolean isDone()
		{
			return fDone;
		}
		
		void setThread(Thread thread)
		{
			fThread = thread;
		}
        
    }
    
}
