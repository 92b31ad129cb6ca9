package com.mathworks.hg.peer;

import java.awt.Component;
import java.awt.Frame;

/**
 * Locks the tree under a given component.
 *
 * provides:
 * 
 * <br>
 * public RenderLockerImpl(Component comp)
 * <br>
 * public void freeLock()
 * <br>
 * public boolean gotLock()
 * <br>
 * public boolean isLocked()
 * <br>
 * public void setTimeout(long timeout)
 * <br>
 * public long getTimeout()
 * <br>
 * public void setLocktimeout(long seconds)
 * <br>
 * public long getLocktimeout()
 * <br>
 */

public class RenderLockerImpl extends Object implements RenderLocker {
    private Object treeLock;
    private State state = new State();
    /**
     * Both threads start during field initialization, before the constructor sets treeLock. state
     * must be declared before them, because both use it at once. LockMonitor touches treeLock only
     * after state leaves IDLE.
     */
    private LockMonitor lockMonitor  = new LockMonitor().init();
    private WatchdogTimer watchdog = new WatchdogTimer().init();
    private long timeout = 0;
    /**
     * Milliseconds a held lock may last before the watchdog forces IDLE. The default is 5000.
     */
    private long locktimeout = 5 * 1000;
    public static boolean verbose = false;

    /**
     * A State object used to encapsulate mutual exclusion without having those messy
     * boolean values swirling around in the main object.
     *
     */
    private class State {
        /**
         * IDLE goes to GETTING in gotLock. GETTING goes to USING in LockMonitor once treeLock is
         * held. USING goes to IDLE in freeLock or on a watchdog timeout. STOPPING is set by
         * finalize.
         */
        final int IDLE = 0;
        final int GETTING = 1;
        final int USING = 2;
        final int STOPPING = 3;
        private int state;

        State() {
            state = IDLE;
        }

        /**
         * Every setter calls notifyAll, so callers must hold this State's monitor.
         */
        void setIdle() {
            state = IDLE;
            notifyAll();
        }
        void setGetting() {
            state = GETTING;
            notifyAll();
        }
        void setUsing() {
            state = USING;
            notifyAll();
        }
        void setStopping() {
            state = STOPPING;
            notifyAll();
        }
        boolean isIdle() {
            return state == IDLE;
        }
        boolean isGetting() {
            return state == GETTING;
        }
        boolean isUsing() {
            return state == USING;
        }
        boolean isStopping() {
            return state == STOPPING;
        }
        /**
         * The effect is an "uninterruptible wait".
         */
        void ezWait() {
            // Catching Throwable swallows interrupts, so callers re-check the state in a loop.
            try {
                wait();
            } catch(Throwable t) {
            }
        }
        /**
         * @return true if we've been interrupted, else we've timed out or been notified
         * @param msecs long
         */
        boolean ezWaiting(long msecs) {
            // A timeout or notify returns false, so the callers' loops wait once unless
            // interrupted.
            try {
                wait(msecs);
            } catch(Throwable t) {
                return true;
            }
            return false;
        }
    }

    /**
     * This thread acquires the tree lock and holds it while the state is USING.
     *
     */
    private class LockMonitor extends Thread {

        public LockMonitor init() {
            start();
            return this;
        }

        /**
         * ezWait releases only the state monitor. treeLock stays held for the whole USING period,
         * and that is what locks the tree.
         */
        private void getTreeLock() {
            synchronized(treeLock) {
                synchronized(state) {
                    // We hold the tree lock now; if someone is GETTING, they are now USING.
                    // state can be idle, getting, using, or stopping
                    if(state.isGetting())
                        state.setUsing();
                    // Hang here until we become Idle.
                    // i.e. waiting until the lock holder frees the lock.
                    // this will cause the while to be run again after every event
                    // state can be idle, getting, using, or stopping
                    // when we are IDLE the outer loop of the main run()
                    // method executes again.
                    while(state.isUsing())
                        state.ezWait();
                    int mungeLoopCount = 0;
                }
            }
        }

        /**
         * Loops until we transition to non-idle.
         *
         * <p>state can be idle, getting, using, or stopping
         */
        private void idle() {
            synchronized(state) {
                // wait until there is something to do.
                // getting will trip us out of here.
                // stopping will only trip us out out after a "getting"
                while(state.isIdle()) {
                    state.ezWait();
                }
            }
        }

        public void run() {	
            setName("Figure_Tree_Lock_Thread");
            while(!state.isStopping()) {
                idle();
                getTreeLock();
            }
        }
    }

    /**
     * Watchdog timer creates True timeout features for lock acquisition and paints.
     *
     */
    private class WatchdogTimer extends Thread {

        public WatchdogTimer init() {
            start();
            return this;
        }

        private void idleWait(){
            // wait until there is something to do and a timeout is set.
            while(state.isIdle() || timeout == 0) {
                state.ezWait();
            }
        }

        private boolean waitForLockTimeout() {
            // wait until they free the lock or we timeout.
            // still using after the wait and we return true
            while(state.isUsing() && state.ezWaiting(locktimeout)) {
            }
            return state.isUsing();
        }

        private boolean waitForAcquireTimeout() {
            // still getting after the wait and we return true
            while(state.isGetting() && state.ezWaiting(timeout)) {
            }
            return state.isGetting();
        }

        public void run() {
            setName("Figure_Watchdog_Thread");
            while(!state.isStopping()){
                synchronized(state){
                    // state can be idle, getting, using, or stopping
                    // sit here wather until tree is locked
                    idleWait();
                    // Forcing IDLE wakes LockMonitor, which leaves getTreeLock and releases
                    // treeLock.
                    if(waitForLockTimeout()) {
                        state.setIdle();
                        if(verbose) System.out.println("HG::Figure::Timeout waiting for paint.");
                    }
                    // Returning to IDLE ends the wait in gotLock, which then returns false.
                    if(waitForAcquireTimeout()) {
                        state.setIdle();
                        if(verbose) System.out.println("HG::Figure::Timeout waiting for lock.");
                    }
                }
            }
        }
    }
	
    /**
     * @see comp.getTreeLock()
     * 
     * @param comp Component to obtain tree lock for.
     */
    public RenderLockerImpl(Component comp) {
        // The AWT tree lock is shared by the component hierarchy. Holding it blocks tree
        // operations on other threads.
        treeLock = comp.getTreeLock();
    }

    public RenderLockerImpl(Component comp, long timeout, long locktimeout) {
        this(comp);
        setTimeout(timeout);
        setLocktimeout(locktimeout);
    }

    protected void finalize() throws Throwable {
        synchronized(state) {
            // STOPPING notifies waiters. The run loops end when they next check the state.
            state.setStopping();
        }
        super.finalize();
    }

    /**
     * Try to lock the tree under the specified component.
     *
     * <p>
     * When locked, the tree is locked, and other will block on accessing any part of
     * the tree.
     *
     * <p>
     * This method blocks until we have the tree lock or the watchdog timer gives up.
     *
     * <p>
     * This method does not busy wait on the lock.  It waits on the state variable (and
     * is notified when it changes).  The controller thread is likewise notified when
     * the state changes and while waiting on the tree lock will notice a different state
     * change, like timeout, or freeLock().
     *
     * @return true if the component was locked.
     */
    public boolean gotLock() {
        // A request starts only from IDLE. If the state is already USING, this returns true
        // without a new request. If it is STOPPING, it returns false.
        synchronized(state) {
            if(state.isIdle())
                state.setGetting();
            // Ends when LockMonitor sets USING or the watchdog resets to IDLE. With timeout 0,
            // only locking ends it.
            while(state.isGetting()) {
                // wait here until the lock is acquired or we've timed out.
                state.ezWait();
            }
        }
        return isLocked();
    }

    /**
     * Explicitly free the lock.
     *
     * <p>
     * The lock can be accessed again.
     */
    public void freeLock() {
        synchronized(state) {
            state.setIdle();
        }
    }

    /**
     * Returns true if the tree is Locked.
     *
     * <p>
     * Locked means we have obtained the tree lock successfully.
     *
     * @return true if we hold the tree lock.
     */
    public boolean isLocked() {
        return state.isUsing();
    }

    /**
     * Allows the user to set the timeout in milliseconds for the figure lock.
     *
     * <p>
     * If timeout = 0, then the watchdog timer is turned off.
     *
     * @param timeout milliseconds before <code>gotLock()</code> gives up waiting for the
     * tree lock.
     * 
     * @see gotLock()
     */
    public void setTimeout(long timeout) {
        // Milliseconds, unlike setLocktimeout, which takes seconds. A value of 0 also disables the
        // lock timeout, because the watchdog stays in idleWait.
        this.timeout = timeout;
    }
    /**
     * set Locktimeout of pending paint in seconds.
     * 
     * @param seconds int in seconds, 1 <= seconds <= 300
     */
    public void setLocktimeout(long seconds) {
        // don't let paints sit and flake to long.
        if (seconds < 1) seconds = 1;
        // don't lock up your computer for too long
        if (seconds > 300) seconds = 300;
        // state machines set their timeout with millis
        this.locktimeout = seconds * 1000;
    }
    /**
     * Permits queries of timeout value
     * 
     * @return long timeout in milliseconds.
     */
    public long getTimeout() {
        return timeout;
    }
    /**
     * Permits queries of Locktimeout
     * 
     * @return long Locktimeout in milliseconds
     */
    public long getLocktimeout() {
        // Milliseconds. For example, setLocktimeout(2) gives 2000, 0 gives 1000 and 500 gives
        // 300000.
        return locktimeout;
    }
   
    /**
     * Test Executable
     *
     */
    public static class Test {
        // test executable.
        public static void main(String args[]) {
            Frame test = new Frame();
            RenderLockerImpl rl = new RenderLockerImpl(test);
            test.setVisible(true);
            System.out.println("GotLock (true): " + rl.gotLock());
            System.out.println("Freeing.");
            rl.freeLock();
            System.out.println("GotLock (?): " + rl.gotLock());
            System.out.println("Freeing.");
            rl.freeLock();
            rl.setTimeout(5 * 1000);
            // The main thread holds treeLock, so LockMonitor cannot get it. After 5000 ms the
            // watchdog resets GETTING to IDLE and false is printed.
            synchronized(rl.treeLock) {
                System.out.println("GotLock (false): " + rl.gotLock());
            }
            rl.freeLock();
            System.exit(0);
        }
    }
}
