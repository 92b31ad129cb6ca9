/*
 * Runs one MATLAB command on one file. The constructor fixes the command name and takes the file's
 * absolute path as the only argument. Each run() call passes both to Matlab.mtFevalConsoleOutput.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.actions;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;

import java.io.File;

public class BasicEntryPointRunnable implements ExceptionThrowingRunnable
{

    private final String fCommand;
    private final Object[] fArguments;


    public BasicEntryPointRunnable(String command, File entryPoint)
    {
        fCommand = command;
        fArguments = new Object[] { entryPoint.getAbsolutePath() };
    }



    public void run() throws Exception
    {
        Matlab.mtFevalConsoleOutput(fCommand, fArguments, 0);
    }

}
