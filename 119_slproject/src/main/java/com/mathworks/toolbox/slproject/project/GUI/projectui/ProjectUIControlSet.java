/*
 * Wraps a project control set so that its project manager is replaced by an
 * UndoableWarningProjectManager around the original one, using a dialog warning handler and the
 * given view context. Its other members come from the decorator base.
 */
package com.mathworks.toolbox.slproject.project.GUI.projectui;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSetDecorator;
import com.mathworks.toolbox.slproject.project.undo.managers.DialogUndoWarningHandler;
import com.mathworks.toolbox.slproject.project.undo.managers.UndoableWarningProjectManager;

public class ProjectUIControlSet extends ProjectControlSetDecorator {
    private final ProjectManager fProjectManager;
    
    public ProjectUIControlSet(ProjectControlSet projectControlSet, ViewContext viewContext) {
        super(projectControlSet);
        // Built once here, so every getProjectManager call returns the same wrapper around the
        // wrapped set's manager.
        fProjectManager = new UndoableWarningProjectManager(
            projectControlSet.getProjectManager(),
            new DialogUndoWarningHandler(),
            viewContext);
    }
    
    @Override
    public ProjectManager getProjectManager() {
        return fProjectManager;
    }
}
