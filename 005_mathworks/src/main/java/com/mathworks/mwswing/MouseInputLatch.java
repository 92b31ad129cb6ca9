/*
 * Extends the press latching of MouseLatch to motion events for a wrapped MouseInputListener.
 * Moves are always forwarded. A drag reaches the wrapped listener only while the button that
 * mousePressed recorded is still down in the event's extended modifiers.
 */
package com.mathworks.mwswing;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.event.MouseInputListener;

public class MouseInputLatch extends MouseLatch implements MouseInputListener {
    public MouseInputLatch(MouseInputListener wrappedListener) {
        super(wrappedListener);
    }

    public void mouseMoved(MouseEvent event) {
        ((MouseMotionListener) fWrappedListener).mouseMoved(event);
    }

    public void mouseDragged(MouseEvent event) {
        int buttonMask = event.getModifiersEx();
        // If no button is latched (-1), or the latched button has been let go, the drag is
        // dropped.
        if (!(fLatchedButton == MouseEvent.BUTTON1 &&
            ((buttonMask & MouseEvent.BUTTON1_DOWN_MASK) != 0)) &&
            !(fLatchedButton == MouseEvent.BUTTON2 &&
            ((buttonMask & MouseEvent.BUTTON2_DOWN_MASK) != 0)) &&
            !(fLatchedButton == MouseEvent.BUTTON3 &&
            ((buttonMask & MouseEvent.BUTTON3_DOWN_MASK) != 0))) {
            return;
        }
        ((MouseMotionListener) fWrappedListener).mouseDragged(event);
    }
}
