/*
 * Adapts the mlwidgets BlankMFileTemplate into a ProjectNewFileTemplate bound to the given project
 * manager. All behaviour comes from the superclass and the wrapped template.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.newfile;

import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.templates.ProjectNewFileTemplate;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import org.jetbrains.annotations.NotNull;

public class BlankMFileTemplate extends ProjectNewFileTemplate {
    public BlankMFileTemplate(@NotNull ProjectManager projectManager) {
        super(projectManager, new com.mathworks.mlwidgets.explorer.extensions.matlab.BlankMFileTemplate());
    }
}
