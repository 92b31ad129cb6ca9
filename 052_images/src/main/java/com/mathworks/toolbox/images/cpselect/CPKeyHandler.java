package com.mathworks.toolbox.images.cpselect;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * KeyHandler handles key events for control point mode.
 * If the active pair is not null, an up, a down, a left,
 *  or a right key moves the active point one pixel with an increment
 * of 10 if the shift key is down. If a delete or backspace key is pressed
 * the active pair is deleted.
 */
public class CPKeyHandler
  extends KeyAdapter
{
    //========================================================================
    /**
     * fTarget contains the current referenced ControlPoint
     */
    private ControlPoint fTarget = null;
    //========================================================================
    /**
     * CPScrollPane contains the CPVector we are keeping track of.
     */
    private CPScrollPane fCPScrollPane;
    //========================================================================
    /**
     * DeletePairActionListener contains the ActionListener that
     * will be fired off when the delete pair ActionListener is
     * invoked.
     */
    private ActionListener fDeletePairActionListener = null;
    //========================================================================
    /**
     * Constructor which stores the CPScrollPane whose points are moved
     */
    public CPKeyHandler(CPScrollPane cpScrollPane)
    {
        super();
        fCPScrollPane = cpScrollPane;
    }
    //========================================================================
    /**
     * Sets the target point to point.
     */
    void setTarget(ControlPoint point)
    {
        // Set by CPDefaultModeHandler.setTarget on every mouse press.
        fTarget = point;
    }
    //========================================================================
    /**
     * Gets the target control point.
     */
    ControlPoint getTarget()
    {
        return fTarget;
    }
    /**
     *  Sets the listener notified when delete or backspace is pressed
     */
    void setDeletePairActionListener(ActionListener aL)
    {
        // One listener only; a later call replaces it.
        fDeletePairActionListener = aL;
    }
    //========================================================================
    /**
     * keyPressed determines what keys are pressed and then moves
     * the active point one pixel in the direction pressed.  If
     * shift is down, then it moves the point 10 pixels instead. If
     * a delete or backspace is pressed, then it removes the active
     * control point pair from the vector.
     */
    public void keyPressed(KeyEvent keyEvent)
    {
        // Arrow keys move one pixel, or 10 with Shift. Up is negative y, matching image rows
        // growing downward.
        int AMOUNT = 1;
        int xStep = 0;
        int yStep = 0;

        switch (keyEvent.getKeyCode())
        {
            case KeyEvent.VK_LEFT:
                xStep = -AMOUNT;
                break;
            case KeyEvent.VK_RIGHT:
                xStep = AMOUNT;
                break;
            case KeyEvent.VK_DOWN:
                yStep = AMOUNT;
                break;
            case KeyEvent.VK_UP:
                yStep = -AMOUNT;
                break;

            // Delete and Backspace share one action. The event source is this handler, and the
            // target itself is not cleared here.
            case KeyEvent.VK_DELETE:
                // fall through
            case KeyEvent.VK_BACK_SPACE:
                if (fDeletePairActionListener != null)
                {
                    fDeletePairActionListener.actionPerformed(new ActionEvent(
                      this,
                      0,
                      "Delete Active Pair"));
                }
                break;

            default:
                // Other keys leave both steps at zero. They are still consumed below.
                break;
        }

        // Magnify step size if shift is down
        if (keyEvent.isShiftDown())
        {
            // Shift also scales the zero steps of Delete, which has no effect.
            xStep *= 10;
            yStep *= 10;
        }

        // Don't share!
        keyEvent.consume();

        // Moves only when a step is non-zero and a point is selected. A point at (100, 50) with
        // Shift+Left goes to (90, 50).
        if ((xStep != 0 || yStep != 0) && fTarget != null)
        {
            fTarget.dragPoint(fTarget.x + xStep, fTarget.y + yStep, fCPScrollPane);
        }
    }
    //========================================================================
}
//========================================================================
