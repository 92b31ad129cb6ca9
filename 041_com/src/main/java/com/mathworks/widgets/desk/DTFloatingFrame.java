/*
 * Wraps a client's internal frame while it floats inside a floating pane, adding move, resize,
 * minimize and bring-to-front behavior. The constructor attaches a Mover to the title bar and a
 * Resizer to the frame, each wrapped in a MouseInputLatch; after each move step, drag step and
 * release they write the new position or bounds into the client's DTFloatingLocation and call
 * locationChanged. getFloatingComponent returns the internal frame itself or, when the pane is
 * heavy, a lazily built AWT Panel hosting it. On Unix with a heavy pane a MouseRedirector forwards
 * mouse events from other components during a gesture. dispose removes these hooks and nulls the
 * frame and client.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.ComponentMover;
import com.mathworks.mwswing.MouseInputLatch;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

/**
 * The frame in which floating objects are displayed.
 */
class DTFloatingFrame {

    private DTFloatingPane          fFloatingPane;

    private DTClient                fClient;
    private DTInternalFrame         fInternalFrame;
    /**
     * Created on demand by getFloatingComponent only while the pane is heavy, and holds the
     * internal frame.
     */
    private Panel                   fHeavyParent;

    private MouseInputListener      fTitleBarListener;
    private MouseInputListener      fBorderListener;
    private ItemListener            fSelectionListener;

    /**
     * Read once from the client's treatAsHeavyweight in the constructor and not updated
     * afterwards.
     */
    private boolean                 fNeedsHeavyParent;

    class Mover extends ComponentMover {
        private AWTEventListener fRedirector;

        /**
         * The moved component follows the pane's current heaviness: the host Panel when heavy, the
         * internal frame otherwise.
         */
        protected Component getComponentToMove() {
            return getFloatingComponent();
        }

        /**
         * Smoothing is enabled only on X Windows with a heavy pane.
         */
        protected boolean performSmoothing() {
            return (PlatformInfo.isXWindows()  &&
	                fFloatingPane.isHeavy());
        }

        public void mousePressed(MouseEvent e) {
            // After dispose the frame is null, so presses are ignored.
            if (fInternalFrame == null)
                return;

            // Selecting first fires the selection listener, which brings the frame to front before
            // the move starts.
            fInternalFrame.setSelected(true);
            super.mousePressed(e);

            // If the UNIX WM moves frames out from under the cursor ...
            // then create listener to capture and redirect subsequent
            // mouse events.
            if ((PlatformInfo.isUnix()) && (fFloatingPane.isHeavy())) {
                // Registered toolkit-wide so drags and releases on other components still reach
                // this mover; mouseReleased removes it.
                fRedirector = new MouseRedirector(e.getComponent(), this);
                Toolkit.getDefaultToolkit().addAWTEventListener(fRedirector,
                    AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
            }
        }

        public void mouseReleased(MouseEvent e) {
            super.mouseReleased(e);
            ((DTFloatingLocation) fClient.getLocation()).setFrameLocation(
                    getComponentToMove().getX(), getComponentToMove().getY());
            // Records the final position after the drag ends.
            fClient.locationChanged();

            if (fRedirector != null) {
                Toolkit.getDefaultToolkit().removeAWTEventListener(fRedirector);
                fRedirector = null;
            }
        }
        
        /**
         * Each move step updates the stored location, so the client sees the position live rather
         * than only on release.
         */
        protected void moveComponent(Point p) {
            super.moveComponent(p);
            ((DTFloatingLocation) fClient.getLocation()).setFrameLocation(
                    getComponentToMove().getX(), getComponentToMove().getY());
            fClient.locationChanged();
        }
    }

    class Resizer extends DTComponentResizer {
        private AWTEventListener fRedirector;

        protected Component getComponentToResize() {
            return getFloatingComponent();
        }
        
        /**
         * The resize grab area is the frame's insets; zero insets are used once the frame has been
         * disposed.
         */
        protected Insets getResizeInsets() {
            return (fInternalFrame != null ? fInternalFrame.getInsets() : new Insets(0, 0, 0, 0));
        }

        private Dimension fMinimumSize;
        protected Dimension getMinimumSize() {
            // Computed once and cached. Example: a title bar 20 high with top and bottom insets of
            // 4 gives a minimum height of 28; the width is always 100.
            if (fMinimumSize == null) {
                // Use title bar height as minimum height. Arbitrarily, we use 100 for minimum width
                Insets theInsets = fInternalFrame.getInsets();
                fMinimumSize = fInternalFrame.getTitleBar().getPreferredSize();
                fMinimumSize.height += theInsets.top + theInsets.bottom;
                
                fMinimumSize.width = 100;
            }
            return fMinimumSize;
        }
        
        public void mousePressed(MouseEvent e) {
            if (fInternalFrame == null)
                return;

            fInternalFrame.setSelected(true);
            super.mousePressed(e);

            // If the UNIX WM moves frames out from under the cursor ...
            // then create listener to capture and redirect subsequent
            // mouse events.
            if ((PlatformInfo.isUnix()) && (fFloatingPane.isHeavy())) {
                fRedirector = new MouseRedirector(e.getComponent(), this);
                Toolkit.getDefaultToolkit().addAWTEventListener(fRedirector,
                    AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
            }
        }

        /**
         * Stores the final bounds after the resize ends.
         */
        public void mouseReleased(MouseEvent e) {
            super.mouseReleased(e);
            DTFloatingLocation location = (DTFloatingLocation) fClient.getLocation();
            location.setFrameBounds(getComponentToResize().getBounds());
            fClient.locationChanged();

            if (fRedirector != null) {
                Toolkit.getDefaultToolkit().removeAWTEventListener(fRedirector);
                fRedirector = null;
            }
        }

        /**
         * Each drag step stores the new bounds and notifies the client.
         */
        public void mouseDragged(MouseEvent e) {
            super.mouseDragged(e);
            ((DTFloatingLocation) fClient.getLocation()).setFrameBounds(
                    getComponentToResize().getBounds());
            fClient.locationChanged();
        }
    }

    /**
     * Hides the floating component, deselects the client, marks its location minimized, then lets
     * the pane select the topmost remaining frame.
     */
    class FrameMinimizer implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            getFloatingComponent().setVisible(false);
            fClient.setSelected(false);
            ((DTFloatingLocation) fClient.getLocation()).setMinimized(true);
            fFloatingPane.selectTopMost();
        }
    }

    //Redirects mouse drags and releases on other components to the
    //given listener while a heavyweight frame is moved or resized on Unix.
    class MouseRedirector implements AWTEventListener {
        Component fTargetComponent;
        MouseInputAdapter fListener;

        MouseRedirector(Component target, MouseInputAdapter listener) {
            fTargetComponent = target;
            fListener = listener;
        }

        /**
         * Events on the target component are left to its own listeners. Drags and releases
         * elsewhere go to the wrapped listener, and every mouse event from another component is
         * consumed, including presses and moves.
         */
        public void eventDispatched(AWTEvent evt) {
            if (!(evt instanceof MouseEvent))
                return;

            MouseEvent mEvt = (MouseEvent) evt;
            //Don't interfere with normal processing.
            if (mEvt.getComponent() == fTargetComponent)
                return;

            switch (evt.getID()) {
            case MouseEvent.MOUSE_DRAGGED:
                fListener.mouseDragged(mEvt);
                break;
            case MouseEvent.MOUSE_RELEASED:
                fListener.mouseReleased(mEvt);
                break;
            }

            mEvt.consume();    //don't let any other listeners see this.
        }
    }

    /**
     * Sets up listeners on the client's internal frame; dispose must be called to remove them
     * before the frame is reused.
     */
    DTFloatingFrame(DTFloatingPane floatingPane, DTClient client,
                    ActionListener maximizeListener) {
        fFloatingPane = floatingPane;
        fClient = client;
        fInternalFrame = fClient.getInternalFrame();
        fNeedsHeavyParent = fClient.treatAsHeavyweight();

        fInternalFrame.setBorderVisible(true);
        fInternalFrame.setMinimizeListener(new FrameMinimizer());
        fInternalFrame.setMaximizeListener(maximizeListener);
        
        // One latch instance is registered for both mouse and motion events, so a single object
        // sees the whole press, drag and release sequence.
        fTitleBarListener = new MouseInputLatch(new Mover());
        fInternalFrame.getTitleBar().addMouseListener(fTitleBarListener);
        fInternalFrame.getTitleBar().addMouseMotionListener(fTitleBarListener);
        
        fBorderListener = new MouseInputLatch(new Resizer());
        fInternalFrame.addMouseListener(fBorderListener);
        fInternalFrame.addMouseMotionListener(fBorderListener);
        // Any selection of the frame, including by the mover or resizer, brings it to front.
        fSelectionListener = new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (evt.getStateChange() == ItemEvent.SELECTED) {
                    toFront();
                }
            }
        };
        fInternalFrame.addItemListener(fSelectionListener);
    }

    DTClient getClient() {
        return fClient;
    }

    DTInternalFrame getInternalFrame() {
        return fInternalFrame;
    }

    /**
     * If the pane has stopped being heavy, the frame is removed from the old Panel and the Panel
     * dropped; a later heavy call builds a new one.
     */
    Component getFloatingComponent() {
        if (fFloatingPane.isHeavy()) {
            if (fHeavyParent == null) {
                fHeavyParent = new Panel() {
                    // The Panel has no layout of its own; doLayout makes the internal frame fill
                    // it.
                    public void doLayout() {
                        fInternalFrame.setBounds(0, 0, getWidth(), getHeight());
                    }
                    // Calls paint directly, skipping the background fill that Component.update
                    // performs.
                    public void update(Graphics g) {
                        paint(g);
                    }
                };
                fHeavyParent.setBackground(fInternalFrame.getBackground());
                fHeavyParent.add(fInternalFrame);
            }
            return fHeavyParent;
        } else {
            if (fHeavyParent != null) {
                fHeavyParent.remove(fInternalFrame);
                fHeavyParent = null;
            }
            return fInternalFrame;
        }
    }

    /**
     * Maps a floating component back to its client, either from a DTClientFrame directly or from
     * the first child of a host Panel. A Panel passed here needs at least one child, since
     * getComponent(0) throws otherwise.
     */
    static DTClient clientInFloatingComponent(Component floatingComp) {
        if (floatingComp instanceof DTClientFrame) {
            return ((DTClientFrame) floatingComp).getClient();
        } else if (floatingComp instanceof Panel) {
            Component firstComp = ((Panel) floatingComp).getComponent(0);
            return (firstComp instanceof DTClientFrame) ? ((DTClientFrame) firstComp).getClient() : null;
        } else {
            return null;
        }
    }

    boolean needsHeavyParent() {
        return fNeedsHeavyParent;
    }

    void dispose() {
        fInternalFrame.setBorderVisible(false);
        fInternalFrame.setMinimizeListener(null);
        fInternalFrame.setMaximizeListener(null);
        // Makes the internal frame visible again, as FrameMinimizer may have hidden it.
        fInternalFrame.setVisible(true);
        fInternalFrame.getTitleBar().removeMouseListener(fTitleBarListener);
        fInternalFrame.getTitleBar().removeMouseMotionListener(fTitleBarListener);
        fInternalFrame.removeMouseListener(fBorderListener);
        fInternalFrame.removeMouseMotionListener(fBorderListener);
        fInternalFrame.removeItemListener(fSelectionListener);
        
        if (fHeavyParent != null) {
            fHeavyParent.remove(fInternalFrame);
            fHeavyParent = null;
        }
        
        // After these are cleared, presses on the mover and resizer return early.
        fInternalFrame = null;
        fClient = null;
    }

    /**
     * Delegates to the pane with FRAME scope, passing this frame's client.
     */
    public void toFront() {
        fFloatingPane.toFront(fClient, DTContainer.Scope.FRAME);
    }

    public boolean isInFront() {
        return fFloatingPane.isInFront(fClient);
    }
    
}
