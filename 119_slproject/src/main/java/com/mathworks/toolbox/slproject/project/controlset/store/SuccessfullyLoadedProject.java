/*
 * Wraps a control set that loaded without error; the root folder is read from the control set's
 * project manager, and the load error is always null.
 */
package com.mathworks.toolbox.slproject.project.controlset.store;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;

import java.io.File;

public class SuccessfullyLoadedProject implements LoadedProject
{
    private final ProjectControlSet fProjectControlSet;
    
    public SuccessfullyLoadedProject(ProjectControlSet controlSet)
    {
        fProjectControlSet = controlSet;
    }

    @Override
    public ProjectControlSet getProjectControlSet()
    {
        fProjectControlSet.getProjectManager();
        return fProjectControlSet;
    }

    @Override
    public boolean successfullyLoaded()
    {
        return true;
    }

    @Override
    public File getProjectRoot()
    {
        return fProjectControlSet.getProjectManager().getProjectRoot();
    }

    @Override
    public ProjectException getLoadError()
    {
        return null;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        final SuccessfullyLoadedProject that = (SuccessfullyLoadedProject) o;

        // Two instances are equal exactly when their control sets are equal, or both are null,
        // which lets HierarchicalProjectStore match the same project across refresh passes with
        // removeAll and map lookups.
        return !(fProjectControlSet != null ? !fProjectControlSet.equals(that.fProjectControlSet) : that.fProjectControlSet != null);
    }

    @Override
    public int hashCode()
    {
        // Hash follows the control set so it agrees with equals; a null control set hashes to 0.
        return fProjectControlSet != null ? fProjectControlSet.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        return "LP:"+fProjectControlSet.getProjectManager().getProjectRoot().getAbsolutePath();
    }
}
