package com.mathworks.toolbox.images.cpselect;

import com.mathworks.toolbox.images.ImagePanel;
import com.mathworks.toolbox.images.ImageScrollPane;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * Specifies how the CPScrollPane handles mouse events in the basic
 * add point mode.
 *
 * Adds a new point to the points vector if the mouse
 * clicks inside the image somewhere other than on an existing point.
 *
 * If the point is added and also the newControlPointActionListener
 * is not null the object notifies that listener.
 */
public class AddPointModeHandler
  extends CPDefaultModeHandler
{
    //========================================================================
    private ActionListener fNewControlPointActionListener = null;
    //========================================================================
    /**
     * Constructor specifies which ScrollPane this ModeHandler
     * will handle.
     */
    public AddPointModeHandler(ImageScrollPane scrollPane)
    {
        super(scrollPane);
    }
    //========================================================================
    /**
     * Handles mouse pressed. Makes a new control point. Also checks to make sure
     * the point is within the image
     */
    public void mousePressed(MouseEvent e)
    {
        // The base handler runs first, so getTarget() tells whether the press hit an existing
        // point. A hit selects that point instead of creating a new one.
        super.mousePressed(e);

        // Bounds are inclusive at both ends, so a press exactly at the image width or height still
        // adds a point.
        Point2D pressedPt =
          getScrollPane().getImPanel().toImageCoordinates(e.getX(), e.getY());

        // Make new point if clicked inside the image
        if (getTarget() == null
          && pressedPt.getX() >= 0
          && pressedPt.getX() <= ((ImagePanel) getCPScrollPane().getCPPanel()).getImageWidth()
          && pressedPt.getY() >= 0
          && pressedPt.getY() <= ((ImagePanel) getCPScrollPane().getCPPanel()).getImageHeight())
        {
            // The new point becomes the target. The inherited mouseDragged then moves it during
            // the same press, and the key handler can nudge it.
            ControlPoint newPoint = new ControlPoint(
              pressedPt.getX(),
              pressedPt.getY());
            setTarget(newPoint);
            // Add the new point to the points vector
            getCPScrollPane().getPoints().addElement(newPoint);

            // Fired only when a point was actually added. The event source is the whole points
            // vector, not the new point.
            if (getNewControlPointActionListener() != null)
            {
                getNewControlPointActionListener().actionPerformed(new ActionEvent(
                  getCPScrollPane().getPoints(),
                  0,
                  "new_control_point"));
            }
        }
    }
    //========================================================================
    /**
     * Sets the action listener fNewControlPointActionListener to aL.
     */
    void setNewControlPointActionListener(ActionListener aL)
    {
        // One listener only; a later call replaces this one. Null turns notification off.
        fNewControlPointActionListener = aL;
    }
    //========================================================================
    ActionListener getNewControlPointActionListener()
    {
        return fNewControlPointActionListener;
    }
    //========================================================================
    public void setCursor()
    {
        getScrollPane().getClient().setCursor(
          Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
    //========================================================================
}
