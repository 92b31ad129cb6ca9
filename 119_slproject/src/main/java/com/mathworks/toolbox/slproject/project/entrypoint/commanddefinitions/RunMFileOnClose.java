/*
 * Defines the SHUTDOWN entry point command for m, mlx and p files. On execution it passes the file
 * and the project manager to a MatlabFileEntryPointRunnable naming runMATLABScriptDuringShutdown
 * and schedules it through CurrentMatlab for when MATLAB is idle. It reports itself as MATLAB
 * code, so the comparator orders it before definitions whose isMatlabCodeDefinition returns false.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommandDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResult;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.actions.MatlabFileEntryPointRunnable;
import com.mathworks.toolbox.slproject.project.entrypoint.results.SuccessfulResult;
import com.mathworks.toolbox.slproject.project.matlab.CurrentMatlab;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Arrays;

public class RunMFileOnClose extends EntryPointCommandDefinition {

    public RunMFileOnClose() {
        // Unlike the startup and BASIC definitions, mlapp is not in the extension list here.
        super(Arrays.asList("m", "mlx", "p"), Arrays.asList(EntryPointType.SHUTDOWN)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    public String getRunningDescription(final File file) {
        return SlProjectResources.getString("entryPoint.status.running", file.getAbsoluteFile()); //$NON-NLS-1$
    }

    public String actionName() {
        // Plain label without the entry point type, while getActionDescription below embeds the
        // type's display string.
        return SlProjectResources.getString("entryPoint.status.run"); //$NON-NLS-1$
    }

    public String getActionDescription(EntryPointType type) {
        return SlProjectResources.getString("entryPoint.status.run.action", type.getDisplayString()); //$NON-NLS-1$
    }

    public EntryPointResult execute(final File file, final ProjectManagementSet projectManagementSet) throws ProjectException {

        // Run the script.
        CurrentMatlab.invokeAndWaitWhenMatlabIdle(new MatlabFileEntryPointRunnable("matlab.internal.project.util.runMATLABScriptDuringShutdown", file, projectManagementSet.getProjectManager())); //$NON-NLS-1$

        // Returned only if the scheduled run returns without throwing.
        return new SuccessfulResult();
    }
    
    @Override
    public boolean isMatlabCodeDefinition() {
        return true;
    }
}
