package com.mathworks.mwswing;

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

/**
 * Controls movement of Components
 *
 * Put an instance of this class (or of a subclass) as a mouse listener and
 * mouse motion listener on a Component to let the user drag the component to move.
 */
public class ComponentMover extends MouseInputAdapter implements ActionListener
{
    protected Component fComponentToMove;	// The component we are going to move
    protected Point fInitialLocation;		// Original location of component we are going to move
    protected Point fDragStartPoint;		// Mouse location that we started from
    protected Point fDragPoint;				// Last place we will move to
    protected Point fSmoothedPoint;			// Where we've actually moved to
    protected Timer fTimer;					// Smoothing timer
    private EventCoalesceTimer fEventCoalesceTimer;
    private boolean fConstrainToParentBounds = true;
    /**
     * Compared against MouseEvent.getWhen(), so both must be in milliseconds since the epoch.
     */
    private long fMoveTime = 0;             // records last time the component moved; used in coalescing mouse events

    /**
     * Drags that arrive less than this many milliseconds after the last move are deferred rather
     * than applied at once.
     */
    private static int COALESCE_TIME = 30;  // ms

    /**
     * Creates a ComponentMover with no initial component.
     * Subclasses should supply the component through getComponentToMove().
     */
    public ComponentMover()
    {
    }

    /**
     * Creates a ComponentMover that will move the specified component
     * @param component the Component to move
     */
    public ComponentMover( Component component )
    {
        fComponentToMove = component;
    }

    /**
     * Returns the component to be moved
     */
    protected Component getComponentToMove()
    {
        return fComponentToMove;
    }

    /**
     * Sets whether a component should be confined to move only in the bounds of its original parent.
     * If the component has no parent then the whole screen is used as boundaries.
     * @param doConstrain
     */
    public void setConstrainToParentBounds(boolean doConstrain)
    {
        fConstrainToParentBounds = doConstrain;
    }

    /**
     * Whether the component should be constrained to its parent's bounds
     * @return
     */
    public boolean constrainToParentBounds()
    {
        return fConstrainToParentBounds;
    }

    /**
     * If true, the component follows the mouse through a smoothed position
     * updated by a timer; otherwise drag events are coalesced.
     * @return  true to smooth the movement
     */
    protected boolean performSmoothing( )
    {
        return false;
    }

    /**
     * Get your hands on a MouseEvent we're interested in
     * Grab target's location, top-left and ours; remember for moving
     */
    public void mousePressed( final MouseEvent e )
    {
        // Popup triggers leave fDragPoint unset, so the drags that follow are ignored by
        // mouseDragged.
        if (e.isPopupTrigger() || MJUtilities.isPopupPrecursor( e ))    // Not that kind of event
            return;


        fComponentToMove = getComponentToMove();
        fInitialLocation =  fComponentToMove.getLocation();
        fDragStartPoint = e.getPoint();

        Component parent = getParent();
        // The start point is converted into parent coordinates, or screen coordinates when there
        // is no parent, because the component moves under the mouse. Offsets measured in its own
        // coordinates would shift with every move.
        convertToParentBounds(e.getComponent(), fDragStartPoint, parent);

        fDragPoint = new Point( fDragStartPoint );

        // A new coalesce timer is created on every press when smoothing is off.
        if( performSmoothing( ) )
        {
            // Start from the drag start point and start the smoothing timer
            fSmoothedPoint = new Point(fDragStartPoint);
            // Every 50 ms this timer snaps the smoothed point to the drag point. mouseDragged
            // restarts it, so it fires only after drags pause.
            fTimer = new Timer(50, this);
            fTimer.start();
        }
        else
        {
            // create an event coalesce timer
            fEventCoalesceTimer = new EventCoalesceTimer();
        }
    }

    /**
     * When you release reset drag point to null, initial location null, and drag start point to null
     */
    public void mouseReleased(MouseEvent e)
    {
        if (e.isPopupTrigger() || MJUtilities.isPopupSuccesor( e ))    // Not that kind of event
            return;

        fInitialLocation   = null;
        fDragStartPoint = null;
        fDragPoint      = null;
        if (fTimer != null)
        {
            fTimer.stop();
            fTimer = null;
            fSmoothedPoint = null;
        }
    }

    /**
     * Update our current location and location of the last move
     */
    public void mouseDragged( MouseEvent e )
    {
        if (fDragPoint == null)
            return;

        fDragPoint.x = e.getX();
        fDragPoint.y = e.getY();

        Component parent = getParent();

        convertToParentBounds(e.getComponent(), fDragPoint, parent);

        // Only the mouse point is clamped, not the component. The component itself can still
        // extend past the bounds.
        if (fConstrainToParentBounds)
        {
            // Constrain the drag to the bounds of the parent
            Rectangle bounds = (parent == null) ?
                                   MJUtilities.getVirtualScreenBounds() :
                                   new Rectangle(0, 0, parent.getWidth(), parent.getHeight());

            // Clamping is to the last pixel inside the bounds. With a width of 200, x = 250
            // becomes 199.
            if( fDragPoint.x < bounds.x )
                fDragPoint.x = bounds.x;
            else if( fDragPoint.x >= bounds.x + bounds.width )
                fDragPoint.x = bounds.x + bounds.width - 1;

            if( fDragPoint.y < bounds.y )
                fDragPoint.y = bounds.y;
            else if( fDragPoint.y >= bounds.y + bounds.height )
                fDragPoint.y = bounds.y + bounds.height - 1;
        }

        // A null smoothed point means smoothing is off for this drag.
        if (fSmoothedPoint == null)
        {
            // move the component only if enough time has elapsed
            // otherwise wait until the timer expires
            if (fEventCoalesceTimer != null)
                fEventCoalesceTimer.handleDrag(e.getWhen());
        }
        else
        {
            // move the component toward the drag point
            fSmoothedPoint.x = smooth( fSmoothedPoint.x, fDragPoint.x);
            fSmoothedPoint.y = smooth( fSmoothedPoint.y, fDragPoint.y );
            moveComponent( fSmoothedPoint );
            fTimer.restart();
        }
    }

    /**
     * Moves the component to the last drag point
     */
    protected void dragComponent()
    {
        if (fDragPoint != null)
            moveComponent( fDragPoint );
    }

    /**
     * Move the component to reflect the movement point
     */
    protected void moveComponent( Point p )
    {
            // The component keeps its original offset from the mouse. Initial (10,10), start
            // (50,50) and point (70,55) give (30,15).
            int curMoveToX = fInitialLocation.x + (p.x - fDragStartPoint.x);
            int curMoveToY = fInitialLocation.y + (p.y - fDragStartPoint.y);

            fComponentToMove.setLocation(curMoveToX, curMoveToY);

        fMoveTime = System.currentTimeMillis();
    }

    /**
     * Smooth the current point based on the target point
     */
    int smooth( int  currPos, int targetPos )
    {
        // Moves a quarter of the way toward the target, so current 0 and target 100 give 25. The
        // arithmetic shift rounds negative sums toward negative infinity.
        return (3*currPos + targetPos)>>2;
    }

    /**
     * For the interval timer, move the component to reflect movement point
     */
    public void actionPerformed( ActionEvent e )
    {
        // This relies on the drag and smoothed points being non-null, which holds while the timer
        // runs because mouseReleased stops it before clearing them.
        if( ( fDragPoint.x != fSmoothedPoint.x )
                || ( fDragPoint.y != fSmoothedPoint.y ) )
        {
            fSmoothedPoint.x = fDragPoint.x;
            fSmoothedPoint.y = fDragPoint.y;
            moveComponent( fSmoothedPoint );
        }
    }

    /**
     * Gets the component's parent or null if the component has no parent.
     * Used for bounds checking
     * @return the component's parent, or null if there is no parent.
     */
    private Component getParent() {
        Component component = fComponentToMove;
        // Do not look for the parents of windows
        // Their parent does not define them
        if (component instanceof Window) {
            // Windows are bounded by the virtual screen rather than by an owner.
            return null;
        }
        
        return component.getParent();
    }
    
    private void convertToParentBounds(Component source, Point p, Component parent)
    {
        if (parent == null)
        {
            // Convert to screen coordinates to determine drag bounds
            SwingUtilities.convertPointToScreen(p, source);
        }
        else
        {
            // Convert the drag point to refer to coordinates relative to
            // the parent
            Point newPoint = SwingUtilities.convertPoint(source, p, parent);
            p.x = newPoint.x;
            p.y = newPoint.y;
        }
    }

    private class EventCoalesceTimer extends Timer
    {
        EventCoalesceTimer()
        {
            // no listener is passed to the superclass; the drag listener is added below
            super(COALESCE_TIME, null);
            // Runs once per start. The listener below performs the deferred move.
            setRepeats(false);
            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dragComponent();
                }
            });
        }

        public void handleDrag(long when)
        {
            // If the last move was under 30 ms ago, the move is deferred until 30 ms pass with no
            // new drags. Otherwise the move happens now. For example, with a move at 1000, a drag
            // at 1010 waits, but a drag at 1040 moves immediately.
            if (when - fMoveTime < COALESCE_TIME)
                restart();
            else
            {
                stop();
                dragComponent();
            }
        }
    }
}
