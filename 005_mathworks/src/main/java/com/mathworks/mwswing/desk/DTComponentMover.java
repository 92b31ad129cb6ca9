package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJUtilities;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;

/**
 * <code>DTComponentMover</code> moves a component as the mouse drags it,
 * optionally smoothing the movement.
 */
class DTComponentMover extends MouseInputAdapter implements ActionListener {
    //--[Instance variables]---------------------------------------------------

    /** Backing store for {@link #getComponentToMove}. */
    Component fComponentToMove;

    /** The component's location before the drag started. */
    Point fInitialLocation;

    /** The location of the press that started this drag. */
    Point fDragStartPoint;

    /** The location of the last drag. */
    Point fDragPoint;

    /** Smoothly tracks {@link #fDragPoint}. */
    Point fSmoothedPoint;

    /** Controls the smooth tracking when it's running. */
    Timer fTimer;

    //--[Constructors]---------------------------------------------------------

    /**
     * Empty constructor intended for use by subclasses that override
     * {@link #getComponentToMove}.
     */
    DTComponentMover() {
    }

    /**
     * Constructs a new <code>DTComponentMover</code> that moves a specified
     * component.
     * @param component the component to move
     */
    DTComponentMover(Component component) {
        fComponentToMove = component;
    }

    //--[Overridable methods]--------------------------------------------------

    /**
     * Returns the component to move.
     * Invoked from {@link #mousePressed}.
     */
    protected Component getComponentToMove() {
        return fComponentToMove;
    }

    protected boolean performSmoothing() {
        return false;
    }

    //--[MouseInputAdapter method overrides]-----------------------------------

    public void mousePressed(MouseEvent e) {
        // Popup gestures start no drag. A pending drag point from an earlier press is left as is.
        if (e.isPopupTrigger() || MJUtilities.isPopupPrecursor(e)) return;

        // Asked again on every press, so an overriding subclass may pick a different component per
        // drag.
        fComponentToMove = getComponentToMove();
        fInitialLocation = fComponentToMove.getLocation();

        // Map the mouse event coords into fComponentToMove's parent's coords.
        fDragStartPoint = SwingUtilities.convertPoint(e.getComponent(),
                                                      e.getPoint(),
                                                      fComponentToMove.getParent());
        // A copy, so later drag updates never move the start point.
        fDragPoint = new Point(fDragStartPoint);

        if (performSmoothing()) {
            fSmoothedPoint = new Point(fDragStartPoint);
            // Ticks every 50 ms. Each drag restarts it, so it fires 50 ms after the last drag.
            fTimer = new Timer(50, this);
            fTimer.start();
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger() || MJUtilities.isPopupSuccesor(e)) return;

        // A null drag point makes mouseDragged ignore events until the next press.
        fInitialLocation = null;
        fDragStartPoint = null;
        fDragPoint = null;
        if (fTimer != null) {
            fTimer.stop();
            fTimer = null;
            fSmoothedPoint = null;
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (fDragPoint == null) return;

        fDragPoint.x = e.getX();
        fDragPoint.y = e.getY();
        
        // Map the mouse event coords into fComponentToMove's parent's coords.
        fDragPoint = SwingUtilities.convertPoint(e.getComponent(),
                                                 fDragPoint,
                                                 fComponentToMove.getParent());

        if (fSmoothedPoint == null) {
            moveComponent(fDragPoint);
        } else {
            fSmoothedPoint.x = smooth(fSmoothedPoint.x, fDragPoint.x);
            fSmoothedPoint.y = smooth(fSmoothedPoint.y, fDragPoint.y);
            moveComponent(fSmoothedPoint);
            fTimer.restart();
        }
    }

    //--[Methods invoked while a component is being dragged]-------------------

    protected void moveComponent(Point location) {
        // Start plus the mouse offset. With initial (100,40), start (10,10) and drag (25,18), the
        // result is (115,48).
        int x = fInitialLocation.x + location.x - fDragStartPoint.x;
        int y = fInitialLocation.y + location.y - fDragStartPoint.y;
        fComponentToMove.setLocation(x, y);
    }

    int smooth(int old, int desired) {
        // Moves a quarter of the way toward desired: (3*old + desired) >> 2. With old 100 and
        // desired 20, (300+20)>>2 = 80. The shift floors, also for negatives.
        return ((old << 1) + old + desired) >> 2;
    }

    //--[Implementation of ActionListener]-------------------------

    public void actionPerformed(ActionEvent e) {
        // When dragging pauses, snaps straight to the real drag point.
        if (fDragPoint.x != fSmoothedPoint.x || fDragPoint.y != fSmoothedPoint.y) {
            fSmoothedPoint.x = fDragPoint.x;
            fSmoothedPoint.y = fDragPoint.y;
            moveComponent(fSmoothedPoint);
        }
    }
}
