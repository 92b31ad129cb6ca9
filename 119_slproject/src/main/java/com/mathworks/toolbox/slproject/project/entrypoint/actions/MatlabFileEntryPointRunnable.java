/*
 * Calls a MATLAB command with two arguments derived from a MATLAB file: the path-entry folder it
 * belongs under, and its qualified function or method name. The constructor computes both once,
 * and run() passes them to Matlab.mtFevalConsoleOutput in that order.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.actions;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;

public class MatlabFileEntryPointRunnable implements ExceptionThrowingRunnable
{

    private final String fCommand;
    private final Object[] fArguments;


    public MatlabFileEntryPointRunnable(String command, File matlabFile, ProjectManager projectManager)
    {
        fCommand = command;

        String pathStart = MatlabPath.getValidPathEntryParent(matlabFile.getParentFile()).getAbsolutePath();
        String pathEnd = MatlabPath.getQualifiedFunctionOrMethodName(matlabFile);

        fArguments = new Object[] {pathStart, pathEnd};
    }



    public void run() throws Exception
    {
        Matlab.mtFevalConsoleOutput(fCommand, fArguments, 0);
    }

}
