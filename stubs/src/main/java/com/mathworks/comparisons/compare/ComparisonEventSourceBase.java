/*
 * Stand-in for the host comparison tool's base of a comparison that sends events
 * (com.mathworks.comparisons.compare.ComparisonEventSourceBase): one event dispatcher per source, which its
 * owner may replace.
 */
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.event.ComparisonEventDispatcher;
import com.mathworks.comparisons.event.ComparisonEventListener;
import com.mathworks.comparisons.gui.SwingDTClientPlugin;

public abstract class ComparisonEventSourceBase implements SwingDTClientPlugin {
    private volatile ComparisonEventDispatcher fEventDispatcher = new ComparisonEventDispatcher();

    public ComparisonEventDispatcher getEventDispatcher() {
        return fEventDispatcher;
    }

    public void setComparisonEventDispatcher(ComparisonEventDispatcher dispatcher) {
        fEventDispatcher = dispatcher;
    }

    /** The executor of the comparison's user interface work: the Swing event thread. */
    public java.util.concurrent.Executor getUIExecutor() {
        return java.awt.EventQueue::invokeLater;
    }

    public void addComparisonEventListener(ComparisonEventListener listener) {
        fEventDispatcher.addComparisonEventListener(listener);
    }

    public void removeComparisonEventListener(ComparisonEventListener listener) {
        fEventDispatcher.removeComparisonEventListener(listener);
    }
}
