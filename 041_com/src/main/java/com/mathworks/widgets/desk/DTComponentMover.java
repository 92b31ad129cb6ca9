/*
 * Moves a component so it follows the mouse. A press records the component's start location and
 * the press point in its parent's coordinates, or in screen coordinates when the component is a
 * window. Each drag updates the pointer point, and the component is placed at its start location
 * plus the pointer's offset from the press point. When smoothing is on, moves are damped and a
 * repeating timer snaps to the real point once drags pause. Otherwise drag events arriving within
 * 30 ms of the last move are coalesced into one move. A release clears the drag state, so any drag
 * without a preceding press does nothing.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;

/*
 * Class that handles mouse events for moving a component around.
 */

public class DTComponentMover extends MouseInputAdapter implements ActionListener
{
    Component fComponentToMove;
    Point     fInitialLocation;
    Point     fDragStartPoint;
    Point     fDragPoint;
    Point     fSmoothedPoint;
    Timer     fTimer;
    EventCoalesceTimer fEventCoalesceTimer;
    /**
     * When true, each drag point is clamped into the parent's area, or into the virtual screen for
     * a window.
     */
    private boolean fConstrainToParentBounds = true;
    /**
     * Time of the last move, compared in handleDrag with event timestamps to decide whether to
     * move now or wait.
     */
    private long    fMoveTime                = 0;

    private static int COALESCE_TIME = 30;

    DTComponentMover()
    {
    }

    public DTComponentMover(Component ctm)
    {
        fComponentToMove = ctm;
    }

    protected Component getComponentToMove()
    {
        return fComponentToMove;
    }

    public void setConstrainToParentBounds(boolean b)
    {
        fConstrainToParentBounds = b;
    }

    public boolean constrainToParentBounds()
    {
        return fConstrainToParentBounds;
    }

    /**
     * Subclasses return true to choose the smoothing path; it is checked on each press.
     */
    protected boolean performSmoothing()
    {
        return false;
    }

    public void mousePressed(MouseEvent e)
    {
        // Popup presses start no drag: fDragPoint stays null, so later drags are ignored.
        if (e.isPopupTrigger() || MJUtilities.isPopupPrecursor(e))
            return;

        fComponentToMove = getComponentToMove();
        fInitialLocation = fComponentToMove.getLocation();

        fDragStartPoint = e.getPoint();
        Component parent = getParent();
        // The pointer is kept in parent or screen space rather than in the source's space, so the
        // offset stays stable while the source itself moves under the cursor.
        convertToParentBounds(e.getComponent(), fDragStartPoint, parent);

        fDragPoint = new Point(fDragStartPoint);

        if (performSmoothing()) {
            fSmoothedPoint = new Point(fDragStartPoint);
            fTimer = new Timer(50, this);
            fTimer.start();
        } else {
            fEventCoalesceTimer = new EventCoalesceTimer();
        }
    }

    public void mouseReleased(MouseEvent e)
    {
        if (e.isPopupTrigger() || MJUtilities.isPopupSuccesor(e))
            return;

        // Clearing fDragPoint makes any later drag, or a pending coalesce timer, a no-op until the
        // next press.
        fInitialLocation = null;
        fDragStartPoint = null;
        fDragPoint = null;
        if (fTimer != null) {
            fTimer.stop();
            fTimer = null;
            fSmoothedPoint = null;
        }
    }

    public void mouseDragged(MouseEvent e)
    {
        if (fDragPoint == null)
            return;

        fDragPoint.x = e.getX();
        fDragPoint.y = e.getY();
        final Component parent = getParent();
        convertToParentBounds(e.getComponent(), fDragPoint, parent);
        if (fConstrainToParentBounds) {
            Rectangle bounds;
            if (parent == null)
                bounds = WindowUtils.getVirtualScreenBounds();
            else
                bounds = new Rectangle(0, 0, parent.getWidth(), parent.getHeight());
            // Example: with a parent 800 wide, a pointer at x = 900 clamps to 799 and one at x =
            // -5 clamps to 0.
            if (fDragPoint.x < bounds.x)
                fDragPoint.x = bounds.x;
            else if (fDragPoint.x >= bounds.x + bounds.width)
                fDragPoint.x = bounds.x + bounds.width - 1;

            if (fDragPoint.y < bounds.y)
                fDragPoint.y = bounds.y;
            else if (fDragPoint.y >= bounds.y + bounds.height)
                fDragPoint.y = bounds.y + bounds.height - 1;
        }

        if (fSmoothedPoint == null) {
            if (fEventCoalesceTimer != null)
                fEventCoalesceTimer.handleDrag(e.getWhen());
        } else {
            // Each step moves the shown point a quarter of the way toward the pointer; see smooth.
            fSmoothedPoint.x = smooth(fSmoothedPoint.x, fDragPoint.x);
            fSmoothedPoint.y = smooth(fSmoothedPoint.y, fDragPoint.y);

            moveComponent(fSmoothedPoint);
            // Restarting delays the 50 ms timer, so the snap in actionPerformed happens only after
            // a pause.
            fTimer.restart();
        }
    }

    protected void dragComponent()
    {
        // Null after a release, so a coalesce timer firing late moves nothing.
        if (fDragPoint != null) {
            moveComponent(fDragPoint);
        }
    }

    protected void moveComponent(Point p)
    {   
        // Example: start location (100,50), press at (10,10), pointer at (30,15) places the
        // component at (120,55).
        int dx = fInitialLocation.x + p.x - fDragStartPoint.x;
        int dy = fInitialLocation.y + p.y - fDragStartPoint.y;

        fComponentToMove.setLocation(dx,dy);
        fMoveTime = System.currentTimeMillis();
    }

    int smooth(int lastValue, int newValue)
    {
        // Weighted 3:1 toward the last value, e.g. last 100, new 140 gives (300+140)>>2 = 110; the
        // shift rounds toward negative infinity.
        return (3 * lastValue + newValue) >> 2;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Snap to the actual drag point once dragging pauses.
        if (fDragPoint.x != fSmoothedPoint.x || fDragPoint.y != fSmoothedPoint.y) {
            fSmoothedPoint.x = fDragPoint.x;
            fSmoothedPoint.y = fDragPoint.y;
            moveComponent(fSmoothedPoint);
        }
    }

    private Component getParent()
    {
        // A window has no parent space, so null tells callers to use screen coordinates.
        return fComponentToMove instanceof Window ? null : fComponentToMove.getParent();
    }

    private void convertToParentBounds(Component source, Point p, Component parent)
    {
        // Converts p in place, so the caller's point holds the result.
        if (parent == null)
            SwingUtilities.convertPointToScreen(p, source);
        else {
            Point P = SwingUtilities.convertPoint(source, p, parent);
            p.x = P.x;
            p.y = P.y;
        }
    }

    /**
     * One-shot 30 ms timer that delays a move while drags arrive faster than that, then calls
     * dragComponent with the latest point.
     */
    private class EventCoalesceTimer extends Timer
    {
        EventCoalesceTimer()
        {
            super(COALESCE_TIME, null);
            setRepeats(false);
            addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e)
                        {
                            dragComponent();
                        }
                    });
        }

        public void handleDrag(long when)
        {
            // If the last move was under 30 ms before this event, the move is postponed; otherwise
            // any pending firing is cancelled and the move happens at once.
            if (when - fMoveTime < COALESCE_TIME)
                restart();
            else {
                stop();
                dragComponent();
            }
        }
    }
}
