/*
 * Filters mouse events for a wrapped listener so that it sees one button's press, release and
 * click at a time. A press with exactly one button down latches that button. Releases and clicks
 * of other buttons are dropped, and enter and exit events pass through unchanged.
 */
package com.mathworks.mwswing;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class MouseLatch implements MouseListener {

    protected MouseListener fWrappedListener;
    /**
     * -1 means no button is latched; mouseClicked restores it once a click arrives with no button
     * held.
     */
    protected int fLatchedButton = -1;

    public MouseLatch( MouseListener wrappedListener ) {
        fWrappedListener = wrappedListener;
    }

    public void mousePressed( MouseEvent event )
    {
        // The pressed button is already in the extended modifiers, so holding button 1 and
        // pressing button 3 counts 2, and the press is dropped with the latch left on button 1.
        if (getButtonCount( event ) > 1) {
            return;
        }

        fLatchedButton = event.getButton();
        fWrappedListener.mousePressed( event );
    }

    public void mouseReleased( MouseEvent event )
    {
        if ( event.getButton() == fLatchedButton ) {
            fWrappedListener.mouseReleased( event );
        }
    }

    public void mouseClicked( MouseEvent event )
    {
        if ( event.getButton() == fLatchedButton ) {
            fWrappedListener.mouseClicked( event );
        }
        if ( getButtonCount( event ) == 0 ) {
            fLatchedButton = -1;
        }
    }

    public void mouseEntered( MouseEvent event )
    {
        fWrappedListener.mouseEntered( event );
    }

    public void mouseExited( MouseEvent event )
    {
        fWrappedListener.mouseExited( event );
    }

    protected int getButtonCount( MouseEvent event )
    {
        int count = 0;
        final int eventModfiers = event.getModifiersEx();
        if ( ( eventModfiers & InputEvent.BUTTON1_DOWN_MASK ) != 0 ) {
            count++;
        }
        if ( ( eventModfiers & InputEvent.BUTTON2_DOWN_MASK ) != 0 ) {
            count++;
        }
        if ( ( eventModfiers & InputEvent.BUTTON3_DOWN_MASK ) != 0 ) {
            count++;
        }
        return count;
    }
}
