/*
 * Lists working folder names and fetches one working folder by name together with a purge flag;
 * either call can fail with the MATLAB API exception.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolder;

import java.util.Collection;

public interface WorkingFolderRunnerFacade
{
    Collection<String> getWorkingFolderNames() throws MatlabAPIException;

    WorkingFolder getWorkingFolder(String name, boolean purge) throws MatlabAPIException;
}
