package com.mathworks.mlwidgets.stack;

import com.mathworks.mlservices.MatlabDebugServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last call stack the debugger reported and tells the listeners when it changes.
 */
public class StackInfoRegistry {

    /** Told when the debugger reports a new call stack. */
    public interface StackInfoChange {
        void stackChanged(MatlabDebugServices.StackInfo newStack);
    }

    private static final List sListeners = new ArrayList();
    private static MatlabDebugServices.StackInfo sLastStackInfo = null;

    private StackInfoRegistry() {
    }

    public static synchronized MatlabDebugServices.StackInfo getLastStackInfo() {
        return sLastStackInfo;
    }

    public static void addListener(StackInfoChange listener) {
        synchronized (sListeners) {
            sListeners.add(listener);
        }
    }

    public static void removeListener(StackInfoChange listener) {
        synchronized (sListeners) {
            sListeners.remove(listener);
        }
    }

    /** Records a new call stack and tells the listeners. */
    public static void setStackInfo(MatlabDebugServices.StackInfo stackInfo) {
        synchronized (StackInfoRegistry.class) {
            sLastStackInfo = stackInfo;
        }
        Object[] listeners;
        synchronized (sListeners) {
            listeners = sListeners.toArray();
        }
        for (int i = 0; i < listeners.length; i++) {
            ((StackInfoChange) listeners[i]).stackChanged(stackInfo);
        }
    }
}
