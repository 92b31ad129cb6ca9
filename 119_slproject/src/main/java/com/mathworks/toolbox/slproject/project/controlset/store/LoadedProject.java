/*
 * Result of loading one project: either its control set, or its root folder together with the
 * exception that stopped the load.
 */
package com.mathworks.toolbox.slproject.project.controlset.store;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;

import java.io.File;

public interface LoadedProject
{
    ProjectControlSet getProjectControlSet();
    
    boolean successfullyLoaded();
    
    File getProjectRoot();

    ProjectException getLoadError();
}
