/*
 * Records a project that could not be loaded: its root folder and the exception, with no control
 * set.
 */
package com.mathworks.toolbox.slproject.project.controlset.store;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;

import java.io.File;

public class UnsuccessfullyLoadedProject implements LoadedProject
{
    private final File fProjectRoot;
    private final ProjectException fProjectException;

    public UnsuccessfullyLoadedProject(File projectRoot, ProjectException exception)
    {
        fProjectRoot = projectRoot;
        fProjectException = exception;
    }

    @Override
    public ProjectControlSet getProjectControlSet()
    {
        // Null here is how callers tell a failed load apart; HierarchicalProjectStore treats it as
        // having no references and the lifecycle steps skip it.
        return null;
    }

    @Override
    public boolean successfullyLoaded()
    {
        return false;
    }

    @Override
    public File getProjectRoot()
    {
        return fProjectRoot;
    }

    @Override
    public ProjectException getLoadError()
    {
        return fProjectException;
    }
}
