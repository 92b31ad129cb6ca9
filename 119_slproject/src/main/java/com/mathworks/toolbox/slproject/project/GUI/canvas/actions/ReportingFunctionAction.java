/*
 * Gallery tool, listed under the project checks category, that opens the batch job viewer in an
 * overlay window of the project UI. It looks up the batch job manager from the project's extension
 * and builds the viewer. It passes showBatchJobViewer itself to the viewer as a callback, so the
 * viewer can ask for a new window through the same path.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.actions;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.batchjob.BatchJobExtension;
import com.mathworks.toolbox.slproject.extensions.batchjob.BatchJobManager;
import com.mathworks.toolbox.slproject.extensions.batchjob.GUI.BatchJobViewer;
import com.mathworks.toolbox.slproject.extensions.batchjob.resources.BatchJobIcons;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectOverlayWindow;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;

public class ReportingFunctionAction extends MJAbstractAction
{
    private final ProjectUI fProjectUI;

    public ReportingFunctionAction(final ProjectUI projectUI)
    {
        super(SlProjectResources.getString("Tool.reporting.Label"),
              BatchJobIcons.getIcon("icon.batchjob.large"));
        fProjectUI = projectUI;
        setTip(SlProjectResources.getString("Tool.reporting.Description"));
        putValue("Category", SlProjectResources.getString("Tool.gallery_category_projectChecks.Label"));
        // Priority is stored as a Double alongside the gallery category.
        putValue("Priority", 1.0);
    }

    public void actionPerformed(final ActionEvent ignore)
    {
        showBatchJobViewer();
    }

    private void showBatchJobViewer()
    {
        final ProjectControlSet projectControlSet = fProjectUI.getProjectControlSet();
        final BatchJobManager batchJobManager = projectControlSet.getExtension(BatchJobExtension.class).getBatchJobManager();
        final ViewContext handler = fProjectUI.getHandler();
        try
        {
            // The method reference lets the viewer trigger this method again, opening another
            // window with a new viewer.
            final BatchJobViewer view = BatchJobViewer.newInstance(projectControlSet, batchJobManager, handler, this::showBatchJobViewer);
            final ProjectOverlayWindow viewHost = fProjectUI.getOverlayPanel().newWindow(getClass());
            viewHost.
                    setName("CustomTaskManagementView").
                    setTitle(SlProjectResources.getString("entryPoint.key.batchJob")).
                    setContent(view).
                    show();
        }
        catch (ProjectException e)
        {
            handler.handle(e);
        }
    }
}
