/*
 * Tracks shutdown hook threads for each MCR in one static map and starts them on request. An MCR
 * first needs register, which stores a null entry, then initialize, which swaps in an empty hook
 * list; only then can addShutdownHook append unstarted threads. runShutdownHooks starts every hook
 * and puts null back, so initialize must run again before more hooks are added. The initialize,
 * addShutdownHook and runShutdownHooks calls return silently for an unregistered MCR.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.jmi.NativeMatlab;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds the shutdown hooks registered for each MCR and handles running them.
 *
 */
public class MCRShutdownHandler {
    
    /**
     * Holds the unstarted hook threads for one MCR; once runHooks sets fLocked, both addHook and a
     * second runHooks throw IllegalStateException.
     */
    static class MCRHookList {
        
        private final List<Thread> fHooks = new Vector<Thread>();
        private boolean fLocked = false;
        
        synchronized void addHook(Thread hookThread) {
            if (fLocked) {
                throw new IllegalStateException("Can't add hook to running hook list.");
            }
            fHooks.add(hookThread);
        }
        void runHooks() {
            if (fLocked) {
                throw new IllegalStateException("Can't run hooks when hooks are already running.");
            }
            synchronized(this) {
                fLocked = true;
            }
            // Each thread is started and then removed, so the list ends empty; start returns at
            // once and does not wait for a hook to finish.
            for (Iterator<Thread> i = fHooks.iterator(); i.hasNext();) {
                i.next().start();
                i.remove();
            }
        }
    }

    
    /**
     * A missing key means the MCR is unregistered and a null value means registered but not
     * initialized. Every read and write of this map happens inside synchronized (sHooks).
     */
    private static final Map<MatlabMCR, MCRHookList> sHooks = new HashMap<MatlabMCR, MCRHookList>();

    /**
     * Register the MCR for the current thread as a potential shutdown-handler.
     */
    public static void registerForCurrentMCR() {
        assert NativeMatlab.nativeIsMatlabThread() : "Must be called on MATLAB main thread.";
        MatlabMCR mcr = MatlabMCRFactory.getForCurrentMCR();
        register(mcr);
    }
    
    public static void register(MatlabMCR mcr) {
        synchronized (sHooks) {
            // A repeated register keeps the existing entry, so an initialized hook list is not
            // reset to null.
            if (!isRegistered(mcr)) {
                sHooks.put(mcr, null);
            }
        }
    }
    
    public static void initializeForCurrentMCR() {
        assert NativeMatlab.nativeIsMatlabThread() : "Must be called on MATLAB main thread.";
        initialize(MatlabMCRFactory.getForCurrentMCR());
    }
    
    private static void initialize(MatlabMCR mcr) {
        synchronized (sHooks) {
            if (!isRegistered(mcr)) {
                // Unregistered MCRs are silently ignored.
                return;
            }
            if (isInitialized(mcr)) {
                throw new IllegalStateException("MCRShutdownHandler already initialized for this MCR.");
            }
            // A second initialize throws rather than replacing this list, so hooks already added
            // are never lost silently.
            sHooks.put(mcr, new MCRHookList());
        }
    }
    
    public static void addShutdownHookForCurrentMCR(Thread hookThread) {
        assert NativeMatlab.nativeIsMatlabThread() : "Must be called on MATLAB main thread.";
        addShutdownHook(MatlabMCRFactory.getForCurrentMCR(), hookThread);
    }
    
    public static void addShutdownHook(MatlabMCR mcr, Thread hookThread) {
        // The hook must be in the NEW state because runHooks calls start on it, and starting an
        // already started thread throws IllegalThreadStateException.
        assert hookThread.getState() == Thread.State.NEW : "Hook thread must not have been started.";
        synchronized (sHooks) {
            if (!isRegistered(mcr)) {
                return;
            }
            if (!isInitialized(mcr)) {
                throw new IllegalStateException("MCRShutdownHandler must be initialized before calling addShutdownHook.");
            }
            getHooksForMCR(mcr).addHook(hookThread);
        }
    }
    
    public static void runShutdownHooksForCurrentMCR() {
        assert NativeMatlab.nativeIsMatlabThread() : "Must be called on MATLAB main thread.";
        runShutdownHooks(MatlabMCRFactory.getForCurrentMCR());
    }
    
    private static void runShutdownHooks(MatlabMCR mcr) {
        
        MCRHookList theHooks;
        synchronized (sHooks) {
            if (!isRegistered(mcr)) {
                return;
            }
            if (!isInitialized(mcr)) {
                throw new IllegalStateException("MCRShutdownHandler must be initialized before calling runShutdownHooks.");
            }
            theHooks = getHooksForMCR(mcr);
        }
        // The hooks start outside the sHooks lock, so calls for other MCRs are not held up while
        // threads are launched.
        theHooks.runHooks();
        synchronized (sHooks) {
            // Putting back null returns the MCR to registered-but-uninitialized and drops the
            // locked list; a later addShutdownHook throws until initialize is called again.
            sHooks.put(mcr, null);
        }
    }
    
    
    private static boolean isRegistered(MatlabMCR mcr) {
        return sHooks.containsKey(mcr);
    }
    
    private static boolean isInitialized(MatlabMCR mcr) {
        return sHooks.get(mcr) != null;
    }
    
    /**
     * This checks only that the MCR is registered, so it returns null for an uninitialized MCR;
     * both callers test isInitialized first.
     */
    private static MCRHookList getHooksForMCR(MatlabMCR mcr) {
        if (sHooks.containsKey(mcr)) {
            return(sHooks.get(mcr));
        } else {
            throw new IllegalStateException("MCRShutdownHandler has not been initialized for this MCR");
        }
    }
    

}
