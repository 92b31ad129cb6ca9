/*
 * File filter that passes exactly the files the ProjectManager reports as part of the project,
 * ignoring names and extensions; the wildcard extension and the localized label only describe the
 * filter to its superclass.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.filters;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

public class ProjectFileFilter extends FileExtensionFilter
{
    private static final String EXTENSION = "*";

    private final ProjectManager fProjectManager;

    public ProjectFileFilter(ProjectManager aProjectManager)
    {
        super(SlProjectResources.getString("fileFilters.allProjectFiles"), EXTENSION, true);
        fProjectManager = aProjectManager;
    }

    @Override
    public boolean accept(final File file)
    {
        try
        {
            // If the membership query throws, the error is logged and the file counts as outside
            // the project instead of failing the whole listing.
            return fProjectManager.isFileInProject(file);
        }
        catch (ProjectException e)
        {
            ProjectExceptionHandler.logException(e);
            return false;
        }
    }
}
