package com.mathworks.toolbox.distcomp.ui;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A focus listener that runs some callback code when the specified component
 * loses the input focus either due to a focus-change or a mouse click in a
 * different window. (Note that the class listens for all mouse events, and
 * runs the callback if the component has the focus and the event occurs
 * outside of it.)
 * 
 */
public final class ClickAwayFocusListener implements FocusListener {

    private final JComponent fComponent;
    private final Runnable fCallback;
    /**
     * A toolkit-wide listener that is registered only while the component holds the focus.
     */
    private final AWTEventListener fListener;

    /**
     * 
     * @param component the component for which to listen for the loss of input focus
     * @param callback the code to run when the specified component loses the input focus
     */
    public ClickAwayFocusListener(final JComponent component, final Runnable callback) {
        fComponent = component;
        fCallback = callback;
        fListener = new AWTEventListener() {
            
            @Override
            public void eventDispatched(final AWTEvent event) {
                /*
                 * Mouse events may come from other components, so convert the
                 * event location into the coordinate space of the component.
                 */
                final MouseEvent mouseEvent = (MouseEvent) event;
                Point pt = mouseEvent.getPoint();
                if (!event.getSource().equals(fComponent)) {
                    // Mouse events from other windows also arrive here. Converting the point to
                    // the component's coordinates makes the contains() test below meaningful.
                    pt = SwingUtilities.convertPoint((Component) mouseEvent.getSource(),
                        mouseEvent.getPoint(), fComponent);
                }
                // RELEASED is matched as well as CLICKED, because a press-and-drag that ends
                // elsewhere produces no CLICKED event.
                if ((mouseEvent.getID() == MouseEvent.MOUSE_CLICKED ||
                     (mouseEvent.getID() == MouseEvent.MOUSE_RELEASED &&
                      !SwingUtilities.isDescendingFrom((Component) mouseEvent.getSource(), fComponent))) &&
                     fComponent.isFocusOwner() && !fComponent.contains(pt)) {
                    doFocusLost();
                }
            }
            
        };
    }
    
    @Override
    public void focusGained(final FocusEvent event) {
        // The mask covers press, release, click, enter and exit, but not motion, so mouse moves
        // never reach the listener.
        Toolkit.getDefaultToolkit().addAWTEventListener(fListener, AWTEvent.MOUSE_EVENT_MASK);
    }

    @Override
    public void focusLost(final FocusEvent event) {
        // An ordinary focus change runs the same callback and cleanup as a click away.
        doFocusLost();
    }
    
    private void doFocusLost() {
        fCallback.run();
        // After removal, clicks are no longer tracked until the next focusGained.
        Toolkit.getDefaultToolkit().removeAWTEventListener(fListener);
    }
        
}
