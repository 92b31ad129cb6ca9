package com.mathworks.mwswing;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/***************************************************************************
 *
 *  MouseLatch defines a wrapper around MouseListener that ignores
 *  presses made while another button is already down and only passes
 *  on release and click events for the button that was latched.  It
 *  essentially "latches" pressing of the first button.
 */
public class MouseLatch implements MouseListener {
    /**
     * Receives only the events that pass the latch.
     */
    protected MouseListener fWrappedListener;
    /**
     * Button number from the last accepted press, or -1 when nothing is latched.
     */
    protected int fLatchedButton = -1;

    public MouseLatch(MouseListener wrappedListener) {
        fWrappedListener = wrappedListener;
    }

    public void mousePressed(MouseEvent event) {
        // A press also counts its own button in the extended modifiers, so a count above 1 means
        // another button was already down; such presses are dropped and leave the latch unchanged.
        if (getButtonCount(event) > 1) {
            return;
        }
        fLatchedButton = event.getButton();

        fWrappedListener.mousePressed(event);
    }

    public void mouseReleased(MouseEvent event) {
        if (event.getButton() == fLatchedButton) {
            fWrappedListener.mouseReleased(event);
        }
    }

    public void mouseClicked(MouseEvent event) {
        if (event.getButton() == fLatchedButton) {
            fWrappedListener.mouseClicked(event);
        }
        // The latch is cleared only by a click made with no button held, so a release without a
        // click leaves it set until the next accepted press replaces it.
        if (getButtonCount(event) == 0) {
            fLatchedButton = -1;
        }
    }

    public void mouseEntered(MouseEvent event) {
        fWrappedListener.mouseEntered(event);
    }

    public void mouseExited(MouseEvent event) {
        fWrappedListener.mouseExited(event);
    }

    /**
     * Counts only buttons 1 to 3; other buttons are never counted.
     */
    protected int getButtonCount(MouseEvent event) {
        int count = 0;
        int buttonMask = event.getModifiersEx();
        if ((buttonMask & MouseEvent.BUTTON1_DOWN_MASK) != 0) {
            ++count;
        }
        if ((buttonMask & MouseEvent.BUTTON2_DOWN_MASK) != 0) {
            ++count;
        }
        if ((buttonMask & MouseEvent.BUTTON3_DOWN_MASK) != 0) {
            ++count;
        }
        return count;
    }
}
