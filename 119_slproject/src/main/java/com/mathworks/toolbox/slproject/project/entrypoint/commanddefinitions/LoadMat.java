/*
 * Entry point definition for .mat files used at startup, at shutdown or as basic entry points.
 * Executing it asks MATLAB to run matlab.internal.project.util.loadMATFileInBase on the file's
 * absolute path, then reports success. The running, action-name and action texts come from
 * resources; the running text names the file.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommandDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResult;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.actions.BasicEntryPointRunnable;
import com.mathworks.toolbox.slproject.project.entrypoint.results.SuccessfulResult;
import com.mathworks.toolbox.slproject.project.matlab.CurrentMatlab;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Arrays;

public class LoadMat extends EntryPointCommandDefinition
{

    public LoadMat()
    {
        // The extension is given without a leading dot, the form FilenameUtils.getExtension
        // returns in the provider's lookup: "mat" for data.mat.
        super(Arrays.asList("mat"), Arrays.asList(EntryPointType.STARTUP,
                                                  EntryPointType.SHUTDOWN,
                                                  EntryPointType.BASIC));
    }

    @Override
    public String getRunningDescription(File entryPoint)
    {
        return SlProjectResources.getString("entryPoint.status.loading", entryPoint.getAbsoluteFile());
    }

    @Override
    public String actionName()
    {
        return SlProjectResources.getString("entryPoint.status.load");
    }

    @Override
    public String getActionDescription(EntryPointType entryPointType)
    {
        return SlProjectResources.getString("entryPoint.status.load.action", entryPointType.getDisplayString());
    }

    @Override
    public EntryPointResult execute(File entryPoint, ProjectManagementSet projectManagementSet) throws ProjectException
    {
        // Uses CurrentMatlab.invokeAndWait, unlike the open, close and batch-job definitions,
        // which call invokeAndWaitWhenMatlabIdle.
        CurrentMatlab.invokeAndWait(new BasicEntryPointRunnable("matlab.internal.project.util.loadMATFileInBase", entryPoint));
        return new SuccessfulResult();
    }

}
