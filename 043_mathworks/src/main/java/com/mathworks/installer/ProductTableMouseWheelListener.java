package com.mathworks.installer;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * Scrolls a product table's pane by the wheel: a unit step (a row) a notch.
 */
final class ProductTableMouseWheelListener implements MouseWheelListener {

    public void mouseWheelMoved(MouseWheelEvent e) {
        if (e.getSource() instanceof JScrollPane) {
            JScrollBar bar = ((JScrollPane) e.getSource()).getVerticalScrollBar();
            bar.setValue(bar.getValue() + e.getWheelRotation() * bar.getUnitIncrement());
        }
    }
}
