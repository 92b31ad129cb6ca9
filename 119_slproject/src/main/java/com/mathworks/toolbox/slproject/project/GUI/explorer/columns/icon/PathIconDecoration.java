/*
 * Adds the project path icon beside a folder's normal icon when that folder is a reference path of
 * the project. The base converter's icon is joined with PATH_ICON only when accept returns true.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns.icon;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.path.ProjectPathIconSupport;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.util.Converter;

import javax.swing.Icon;

/**
 * This class implements a decorator, which adds a path decoration to folders which
 * are defined as reference paths.<br>
 *
 */
@SuppressWarnings({"JavaDoc"})
public class PathIconDecoration extends IconConcatonatingDecoration {

    private final ProjectManager fProject;

    public PathIconDecoration(Converter<FileSystemEntry, Icon> converter, ProjectManager project) {
        super(converter);
        fProject = project;
    }

    protected Icon getIcon() {
        return ProjectPathIconSupport.PATH_ICON;
    }

    protected boolean accept(FileSystemEntry entry) throws ProjectException {
        // Non-folders are rejected before the path manager is queried; a ProjectException from the
        // lookup is logged by IconConcatonatingDecoration.convert, which then returns the base
        // icon.
        return entry.isFolder() && fProject.getProjectPathManager().isReference(entry.getLocation().toFile());
    }
}
