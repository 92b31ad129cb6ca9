/*
 * Extends the single-button latch to motion events. Moves always reach the wrapped listener, while
 * drags pass only while the button latched at press time is still held.
 */
package com.mathworks.mwswing;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.event.MouseInputListener;

public class MouseInputLatch extends MouseLatch implements MouseInputListener {

    public MouseInputLatch( MouseInputListener wrappedListener ) {
        super( wrappedListener );
    }

    public void mouseMoved( MouseEvent event )
    {
        ( (MouseMotionListener) fWrappedListener ).mouseMoved( event );
    }

    public void mouseDragged( MouseEvent event )
    {
        final int eventModfiers = event.getModifiersEx();
        // fLatchedButton holds a MouseEvent button number from 1 to 3. With -1, meaning nothing
        // latched, or any other value, every drag is dropped.
        if ( fLatchedButton == 1 && ( eventModfiers & InputEvent.BUTTON1_DOWN_MASK ) != 0 ) {

            ( (MouseMotionListener) fWrappedListener ).mouseDragged( event );

        } else if ( fLatchedButton == 2 && ( eventModfiers & InputEvent.BUTTON2_DOWN_MASK ) != 0 ) {

            ( (MouseMotionListener) fWrappedListener ).mouseDragged( event );

        } else if ( fLatchedButton == 3 && ( eventModfiers & InputEvent.BUTTON3_DOWN_MASK ) != 0 ) {

            ( (MouseMotionListener) fWrappedListener ).mouseDragged( event );
        }
    }
}
