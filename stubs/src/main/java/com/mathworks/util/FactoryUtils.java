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

    public static FactoryUtilSupplier getDirectorySeed() {
        return sDirectorySeed;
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

    /** Let the engine process its pending events; true means the wait should stop. */
    public static boolean processPendingEvents() {
        return sProcessPendingEvents != null && sProcessPendingEvents.callBooleanMethod(null);
    }

    public static boolean processExposeEvents() {
        return sProcessExposeEvents != null && sProcessExposeEvents.callBooleanMethod(null);
    }
}
