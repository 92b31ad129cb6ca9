/*
 * Card-stack element that builds a ProjectPathView from the project manager and view context and
 * registers it under a fixed card name. The base class then forwards component access and disposal
 * to that view.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile.cardstack.elements;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.references.path.ProjectPathView;
import com.mathworks.toolbox.slproject.project.ProjectManager;

public class ProjectPathPanel extends ComponentContainingCardStackElement<ProjectPathView> {
    public static final String PROJECT_PATH_PANEL = "CreateFromFilesProjectPathPanel";

    public ProjectPathPanel(ProjectManager projectManager, ViewContext viewContext) {
        super(new ProjectPathView(projectManager, viewContext), PROJECT_PATH_PANEL);
    }
}
