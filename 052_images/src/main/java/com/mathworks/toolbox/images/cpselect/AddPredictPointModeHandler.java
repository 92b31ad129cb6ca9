package com.mathworks.toolbox.images.cpselect;

import com.mathworks.toolbox.images.ImageScrollPane;

import java.awt.Cursor;

/**
 * Specifies how the CPScrollPane handles mouse events in the
 * predict point mode. New control points are added the same way
 * as in add point mode.
 *
 * If a point is added to the points vector and also the
 * newControlPointActionListener is not null, the object notifies that listener.
 */
public class AddPredictPointModeHandler
  extends AddPointModeHandler
{
    //========================================================================
    /**
     * Constructor specifies which ScrollPane this ModeHandler
     * will handle.
     */
    public AddPredictPointModeHandler(ImageScrollPane scrollPane)
    {
        // All mouse handling is inherited unchanged from AddPointModeHandler. Only the type and
        // cursor are stated here.
        super(scrollPane);
    }
    //========================================================================
    public void setCursor()
    {
        // Same hand cursor as add point mode.
        getScrollPane().getClient().setCursor(
          Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
    //========================================================================
}
