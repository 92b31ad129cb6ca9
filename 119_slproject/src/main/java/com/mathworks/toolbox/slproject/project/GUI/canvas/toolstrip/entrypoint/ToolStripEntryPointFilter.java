/*
 * Chooses which of the project's entry points go on the toolstrip: those marked visible whose file
 * the project manager does not report as a directory. The result is a new list in the manager's
 * order.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.entrypoint;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Class to filter the allowable entry points for display in a toolstrip,
 * in the context of the Simulink project canvas
 *
 */
public class ToolStripEntryPointFilter {
    private final ProjectManager fProjectManager;

    public ToolStripEntryPointFilter(ProjectManager projectManager) {
        this.fProjectManager = projectManager;
    }

    public Collection<EntryPoint> getSuitableEntryPoints() throws ProjectException {
        Collection<EntryPoint> entryPoints = fProjectManager.getEntryPointManager().getEntryPoints();
        Collection<EntryPoint> suitableEntryPoints = new ArrayList<>();

        for (EntryPoint entryPoint : entryPoints) {
            if (isApplicable(entryPoint)) {
                suitableEntryPoints.add(entryPoint);
            }
        }
        return suitableEntryPoints;
    }

    private boolean isApplicable(EntryPoint entryPoint) throws ProjectException {
        // Visibility is tested first, so isDirectory is called only for visible entries; a
        // ProjectException from it aborts the whole listing.
        return ((entryPoint.isVisible()) && (!fProjectManager.isDirectory(entryPoint.getFile())));
    }
}
