/*
 * Makes closing the window run the fitting panel's close action, so it behaves the same as the
 * panel's own close command.
 */
package com.mathworks.toolbox.stats;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FittingPanelWindowListener extends WindowAdapter
{
    private final FittingPanel fittingPanel;

    FittingPanelWindowListener(FittingPanel fittingPanel)
    {
        this.fittingPanel = fittingPanel;
    }

    public void windowClosing(WindowEvent e)
    {
        // The close action receives null, not the window event.
        fittingPanel.close.actionPerformed(null);
    }
}
