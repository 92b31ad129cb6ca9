/*
 * Shows the batch-job reporting web page in an HTML panel stretched over the project window under
 * a localized title, handing the overlay a callback that disposes of the panel.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.GUI;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.widgets.HTMLPanel;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectOverlayWindow;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Disposable;

import java.awt.event.ActionEvent;

public class ReportingAction extends MJAbstractAction
{

    private static final String REPORTING_UI = "toolbox/simulink/simulink/slproject/web/Project/SlProject/app/reporting/index-debug.html";

    /**
     * The project UI that each new reporting overlay is stretched over; it is fixed at
     * construction.
     */
    private final ProjectUI fProjectUI;

    public ReportingAction(ProjectUI fProjectUI)
    {
        this.fProjectUI = fProjectUI;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Each action creates a new panel, and it is declared final so the anonymous Disposable
        // below can capture it.
        final HTMLPanel htmlPanel = new HTMLPanel(REPORTING_UI);
        // The overlay window gets this wrapper rather than the panel itself, so it can free the
        // panel's resources without knowing about HTMLPanel.
        Disposable resource = new Disposable()
        {
            @Override
            public void dispose()
            {
                htmlPanel.dispose();
            }
        };

        String title = SlProjectResources.getString("entryPoint.key.batchJob");
        ProjectOverlayWindow.makeStretchedIn(fProjectUI, htmlPanel.getComponent(), title, null, resource);
    }
}
