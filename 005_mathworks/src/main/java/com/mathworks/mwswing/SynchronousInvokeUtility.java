package com.mathworks.mwswing;

import com.mathworks.util.FactoryUtils;

import javax.swing.SwingUtilities;

public class SynchronousInvokeUtility {

    // Queues the event with invokeLater and waits for it to complete,
    //   processing pending events while waiting instead of blocking as
    //   invokeAndWait would.
    public static void queueSynchronousEvent(final SynchronousEvent syncEvent) {
        queueSynchronousEvent(syncEvent, true);
    }

    public static void queueSynchronousEvent(final SynchronousEvent syncEvent, boolean renderRequests) {
        // On the event thread the work runs directly, because waiting here would stop the queued
        // event from ever running.
        if (!SwingUtilities.isEventDispatchThread()) {
            syncEvent.setThread(Thread.currentThread());
            SwingUtilities.invokeLater(syncEvent);

            // Wake occasionally rather than waiting indefinitely
            boolean doWait = !syncEvent.isDone();
            while (doWait) {
				// process pending events; if processing reports an interrupt, abort waiting
				boolean abortWait = renderRequests ? FactoryUtils.processPendingEvents() : FactoryUtils.processExposeEvents();

				if(abortWait) {
					syncEvent.setInterruptPending(true);
					return;
				}

				synchronized (syncEvent) {
					try {
						// The bounded wait means pending events are processed again at least every
						// 50 ms. The notifyAll in run ends the wait early.
						syncEvent.wait(50);
						doWait = !syncEvent.isDone();
					} catch (InterruptedException e) {
						// Just continue if we are interrupted
					}
				}
			}
        } else {
            syncEvent.executeOnSwingThread();
        }
    }

    /**
     * Calling this allows any previously submitted events to fire, and then waits for your call to fire.
     * It is used to ensure a desired swing event has fired.
     */
    public static void echo() {
        // The empty runnable only marks a point in the queue. renderRequests is false, so
        // processExposeEvents is used while waiting.
        queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(new  Runnable() { public void run() {;} }), false);
    }

    public static class SynchronousEventAdapter extends SynchronousEvent {
        Runnable fRunnable;
        public SynchronousEventAdapter(Runnable runnable) {
            fRunnable = runnable;
        }
        public void executeOnSwingThread() {
            if (fRunnable != null) {
                fRunnable.run();
            }
        }
    }

    public static abstract class SynchronousEvent implements Runnable {
        private boolean fDone = false;
        private Thread fThread;
		private boolean fInterruptPending = false;

        public abstract void executeOnSwingThread();

        /**
         * The finally block always marks the event done and wakes waiters, even if the work
         * throws; otherwise the waiting loop would never end. Errors and exceptions are printed,
         * not passed on.
         */
        public void run() {
            try {
                executeOnSwingThread();
            } catch (Error e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                synchronized (this) {
                    fDone = true;
                    notifyAll();
                }
            }
        }

		void setInterruptPending(boolean status) {
			fInterruptPending = status;
		}

		public boolean isInterruptPending() {
			return fInterruptPending;
		}

        synchronized boolean isDone() {
            return fDone;
        }

        void setThread(Thread thread) {
            fThread = thread;
        }
    }
}
