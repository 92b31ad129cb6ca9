/*
 * Stand-in for the host comparison tool's report data listener that runs on the event dispatch thread
 * (com.mathworks.comparisons.gui.util.OnlyEDTUIDataChangeListener): the subclass's changed() runs there,
 * at once when the change is told there, else later.
 */
package com.mathworks.comparisons.gui.util;

import javax.swing.SwingUtilities;

public abstract class OnlyEDTUIDataChangeListener implements UIDataChangeListener {

    @Override
    public final void dataChanged() {
        if (SwingUtilities.isEventDispatchThread()) {
            changed();
        } else {
            SwingUtilities.invokeLater(this::changed);
        }
    }

    protected abstract void changed();
}
