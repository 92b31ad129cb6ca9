/*
 * Stand-in for the host comparison tool's deferred listener that hands the new value to a closure
 * (com.mathworks.comparisons.gui.util.DirectChangeListener).
 */
package com.mathworks.comparisons.gui.util;

import org.apache.commons.collections15.Closure;

public final class DirectChangeListener<T> implements DeferredChangeNotifier.Listener<T> {
    private final Closure<? super T> fClosure;

    private DirectChangeListener(Closure<? super T> closure) {
        fClosure = closure;
    }

    public static <T> DirectChangeListener<T> from(Closure<? super T> closure) {
        return new DirectChangeListener<>(closure);
    }

    @Override
    public void changed(T value) {
        fClosure.execute(value);
    }
}
