/*
 * Stand-in for the host comparison tool's deferred listener that only runs an action on a change
 * (com.mathworks.comparisons.gui.util.PureDeferredChangeListener).
 */
package com.mathworks.comparisons.gui.util;

public final class PureDeferredChangeListener<T> implements DeferredChangeNotifier.Listener<T> {
    private final Runnable fAction;

    private PureDeferredChangeListener(Runnable action) {
        fAction = action;
    }

    public static <T> PureDeferredChangeListener<T> from(Runnable action) {
        return new PureDeferredChangeListener<>(action);
    }

    @Override
    public void changed(T value) {
        fAction.run();
    }
}
