/*
 * Forwards an action from a spline parameter panel to the owning fit window's Apply handler.
 */
package com.mathworks.toolbox.curvefit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyParameterAction implements ActionListener
{
    private final CreateAFit.SplineParameterPanel panel;
    ApplyParameterAction(CreateAFit.SplineParameterPanel p)
    {
        this.panel = p;
    }

    public void actionPerformed(ActionEvent ev)
    {
        // With immediate apply selected, the smoothing parameter is disabled before Apply runs.
        if (this.panel.createAFit.immediateApply.isSelected())
        {
            this.panel.enableSmoothingParam(false);
        }
        this.panel.createAFit.apply.actionPerformed(null);
    }
}
