package com.mathworks.toolbox.control.util;

import javax.swing.JComponent;

/**
 * A panel that is told when one of its widgets changed, and updates its other widgets to match.
 */
public interface Mediator {
    void widgetChanged(JComponent widget);
}
