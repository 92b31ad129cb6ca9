package com.mathworks.util;

/*
 * Stand-in for the host library class com.mathworks.util.FactoryUtils (not in any part).
 * Called members only: a registry of hooks that the engine bridge installs at start-up
 * (com.mathworks.jmi.Matlab.initMatlab) and that desktop code calls.
 */
public class FactoryUtils {
    private static FactoryUtilSupplier sDirectorySeed;
    private static FactoryUtilSupplier sCSHelpViewer;
    private static FactoryUtilSupplier sRestoreMatlabWindows;
    private static FactoryUtilSupplier sDisableMatlabWindows;
    private static FactoryUtilSupplier sProcessPendingEvents;
    private static FactoryUtilSupplier sProcessExposeEvents;

    public static void setDirectorySeed(FactoryUtilSupplier seed) {
        sDirectorySeed = seed;
    }

    /** The folder file choosers start in: the engine's current folder once the bridge seeds it. */
    public static String getDirectorySeed() {
        Object seed = sDirectorySeed == null ? null : sDirectorySeed.getValue();
        return seed != null ? seed.toString() : System.getProperty("user.dir");
    }

    public static void setCSHelpViewer(FactoryUtilSupplier viewer) {
        sCSHelpViewer = viewer;
    }

    public static void setRestoreMatlabWindows(FactoryUtilSupplier hook) {
        sRestoreMatlabWindows = hook;
    }

    public static void setDisableMatlabWindows(FactoryUtilSupplier hook) {
        sDisableMatlabWindows = hook;
    }

    public static void setProcessPendingEvents(FactoryUtilSupplier hook) {
        sProcessPendingEvents = hook;
    }

    public static void setProcessExposeEvents(FactoryUtilSupplier hook) {
        sProcessExposeEvents = hook;
    }

    public static void disableMatlabWindows() {
        if (sDisableMatlabWindows != null) {
            sDisableMatlabWindows.callVoidMethod(null);
        }
    }

    public static void restoreMatlabWindows() {
        if (sRestoreMatlabWindows != null) {
            sRestoreMatlabWindows.callVoidMethod(null);
        }
    }

    /** Let the engine process its pending events; true means the wait should stop. */
    public static boolean processPendingEvents() {
        return sProcessPendingEvents != null && sProcessPendingEvents.callBooleanMethod(null);
    }

    public static boolean processExposeEvents() {
        return sProcessExposeEvents != null && sProcessExposeEvents.callBooleanMethod(null);
    }

    private static final Object sMatlabWaitLock = new Object();

    /**
     * The engine's thread waits here while Java works for it; matlabNotify wakes it. The wait is
     * bounded, so a notify that came first costs one short wait.
     */
    public static void matlabWait() throws InterruptedException {
        synchronized (sMatlabWaitLock) {
            sMatlabWaitLock.wait(100);
        }
    }

    public static void matlabNotify() {
        synchronized (sMatlabWaitLock) {
            sMatlabWaitLock.notifyAll();
        }
    }

    /** Opens the context help viewer that the desktop set for source; nothing when none is set. */
    public static void invokeCSHelpViewer(Object source) {
        if (sCSHelpViewer != null) sCSHelpViewer.callVoidMethod(source);
    }
}
