/*
 * Contract for building a project control set from a folder presumed to be a project root,
 * optionally creating it.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.implementations;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;

import java.io.File;

public interface ProjectControlSetLoader {

    public ProjectControlSet load(File presumedProjectRoot, boolean createIfNeeded) throws ProjectException;

}
