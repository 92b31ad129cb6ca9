package com.mathworks.toolbox.images.cpselect;

import com.mathworks.toolbox.images.ImageScrollPane;

import java.awt.event.MouseEvent;

public class CPDefaultOverviewModeHandler
  extends CPDefaultModeHandler
{
    //========================================================================
    /**
     * Constructor specifies which ScrollPane this ModeHandler
     * will handle.
     */
    public CPDefaultOverviewModeHandler(ImageScrollPane scrollPane)
    {
        super(scrollPane);
    }
    //========================================================================
    /**
     * Unregisters the overviewRect listener when a point is hit
     */
    public void mousePressed(MouseEvent e)
    {
        // Runs after the base hit test. While a point is held, the overview rect listeners are
        // detached so the press works only on the point.
        super.mousePressed(e);
        if (getTarget() != null)
            getCPScrollPane().getCPPanel().disableOverviewRect();
    }
    //========================================================================
    /**
     * Re-registers the overviewRect listener when a point was hit
     */
    public void mouseReleased(MouseEvent e)
    {
        // The target still holds the point hit at press time, so only presses that detached the
        // listeners reattach them.
        if (getTarget() != null)
            getCPScrollPane().getCPPanel().enableOverviewRect();
    }
    //========================================================================
}
