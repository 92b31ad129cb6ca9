package com.mathworks.mwswing;

import java.awt.event.MouseEvent;

/**
 * Lets a component supply its own tip: a default text, or text that depends on the mouse event,
 * for components that normally show no tip.
 */
public interface ToolTipProvider
{
    /**
     * This method will signal to the parent container that it should display
     * this tip by default.  If it doesn't, override the getToolTipText(MouseEvent)
     * method to provide a tip.
     *
     * @return the tip to display
     */

    public String getToolTipText();

    /**
     * This method will provide a means to display a tip on a component that
     * traditionally does not allow it (like a JMenuItem, for example) or to
     * display text based on the location of the MouseEvent.
     *
     * @param event the event which triggered this tip to be requested.
     *
     * @return the tip to display
     */

    public String getToolTipText(MouseEvent event);
}
