package com.mathworks.toolbox.images.cpselect;

import com.mathworks.toolbox.images.AbstractModeHandler;
import com.mathworks.toolbox.images.ImagePanel;
import com.mathworks.toolbox.images.ImageScrollPane;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * Default Specifies the way the cpscrollpane handles
 * the mouse events.
 *
 * The user cannot add a new point with this handler.
 * It is possible to drag an existing point.
 *
 * If the point is active and also the changeActivePairActionListener
 * is not null the object notifies that listener that the
 * control point pair has changed.
 */
public class CPDefaultModeHandler
  extends AbstractModeHandler
{
    //========================================================================
    /**
     * contains the currently hit point
     */
    private ControlPoint fTarget = null;
    //========================================================================
    private ActionListener fChangeActivePairActionListener = null;
    //========================================================================
    /**
     * Constructor specifies which ScrollPane this ModeHandler
     * will handle.
     */
    public CPDefaultModeHandler(ImageScrollPane scrollPane)
    {
        super(scrollPane);
    }
    //========================================================================
    /**
     * Sets the action listener fChangeActivePairActionListener to aL.
     */
    void setChangeActivePairActionListener(ActionListener aL)
    {
        fChangeActivePairActionListener = aL;
    }
    //========================================================================
    ActionListener getChangeActivePairActionListener()
    {
        return fChangeActivePairActionListener;
    }
    //========================================================================
    /**
     * Sets the target point to point.
     */
    void setTarget(ControlPoint point)
    {
        // Keeps the key handler's target in step, so arrow keys move the point the mouse last
        // selected. A miss clears both.
        fTarget = point;
        getCPScrollPane().getCPKeyHandler().setTarget(fTarget);
    }
    //========================================================================
    /**
     * Gets the target control point.
     */
    ControlPoint getTarget()
    {
        return fTarget;
    }
    //========================================================================
    /**
     * Handles mouse pressed. Checks whether a point is the target point.
     * If not, it sets the target point to null (a miss).
     */
    public void mousePressed(MouseEvent e)
    {
        super.mousePressed(e);

        Point2D pressedPt =
          getScrollPane().getImPanel().toImageCoordinates(e.getX(), e.getY());

        // If user presses on a point, it sets the point as the target; otherwise target is null
        setTarget(hit(e.getX(), e.getY()));
        ((JComponent) getScrollPane().getImPanel()).requestFocus();
        // notifies the actionlisterner that the control point pair has changed
        if ((fTarget != null) && (fChangeActivePairActionListener != null))
        {
            // Fired on every press that hits a point, even when its pair was already active. The
            // event source is the point's pair.
            fChangeActivePairActionListener.actionPerformed(new ActionEvent(
              fTarget.getPair(),
              0,
              "change_active_pair"));
        }
    }
    //========================================================================
    /**
     * Moves the selected point
     */
    public void mouseDragged(MouseEvent e)
    {
        Point2D draggedPoint =
          getScrollPane().getImPanel().toImageCoordinates(e.getX(), e.getY());

        // If the user is dragging on a point, then the cursors should capture that drag info;
        // otherwise, this method is trivial.
        if (getTarget() != null)
        {
            // dragPoint receives image coordinates. A pairs change listener must be registered on
            // the scroll pane before a point is dragged, since it is fired on every drag event.
            getTarget().dragPoint(
              draggedPoint.getX(),
              draggedPoint.getY(),
              getCPScrollPane());
            // notifies pairsChangedListener that a pair has changed (taking out inactive pairs
            //  if neccessary)
            getCPScrollPane().firePairsChangeListener();
        }
    }
    //========================================================================
    private ControlPoint hit(double x, double y)
    {
        // Linear scan in vector order that returns the first point hit. Where points overlap, the
        // lowest index wins. Returns null on an empty vector or a miss.
        ControlPoint elem;
        int index = 0;

        // go through all of the points in the array to
        // check whether each one was hit
        while (index < getCPScrollPane().getPoints().size())
        {
            // Need to make a copy of the control point
            // so that we don't change the points that
            // are in our array.
            elem = getCPScrollPane().getPoint(index);
            // Both sides of the test are in screen coordinates: the stored point is converted, and
            // x, y are raw mouse coordinates. The hit test therefore works at screen scale.
            Point screenPt = ((ImagePanel) getCPScrollPane().getCPPanel()).toScreenCoordinates(elem);

            // A fresh ControlPoint holds the screen position, so the stored point keeps its image
            // coordinates.
            ControlPoint screenPoint = new ControlPoint(screenPt.x, screenPt.y);

            if (screenPoint.hit(x, y))
                return elem;
            else
            {
                index++;
                continue;
            }
        }
        return null;
    }
    //========================================================================
    /**
     * Gets the ScrollPane this ModeHandler is managing.
     * They are in fact CPScrollPane's.
     */
    CPScrollPane getCPScrollPane()
    {
        // Valid only when the handler was built with a CPScrollPane. Otherwise this throws
        // ClassCastException.
        return (CPScrollPane) getScrollPane();
    }
    public void setCursor()
    {
        // Uses the default cursor.
        getScrollPane().getClient().setCursor(Cursor.getDefaultCursor());
    }
}
//========================================================================
