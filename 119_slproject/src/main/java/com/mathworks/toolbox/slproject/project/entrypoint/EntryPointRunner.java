/*
 * Runs the commands for one entry point type and reports progress through the AbstractJobRunner
 * events. init must be called first: it builds a FullCommandSet for the type and fires an
 * initializing event. run then executes each command in order, firing running and completed events
 * per command and one finished event with the combined result. cancel sets a flag that is checked
 * before each command, and init clears it again.
 */
package com.mathworks.toolbox.slproject.project.entrypoint;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions.set.CommandSet;
import com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions.set.FullCommandSet;
import com.mathworks.toolbox.slproject.project.entrypoint.results.ExceptionThrownResult;
import com.mathworks.toolbox.slproject.project.entrypoint.results.SuccessfulResult;
import com.mathworks.toolbox.slproject.project.jobrunner.AbstractJobRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class EntryPointRunner extends AbstractJobRunner<EntryPointType, EntryPointCommand, EntryPointResult>
{
    private final ProjectManagementSet fProjectManagementSet;
    /**
     * Written by init and read once by run; it is volatile so a run on another thread sees the set
     * from the latest init.
     */
    private volatile CommandSet fCommandSet = null;
    private final AtomicBoolean fCancelled = new AtomicBoolean(false);
    
    public EntryPointRunner(ProjectManagementSet pmSet){
        fProjectManagementSet = pmSet;
    }
    
    @Override
    public void init(EntryPointType type)
    {
        try {
            fCancelled.set(false);
            final CommandSet commandSet = FullCommandSet.newInstance(type, fProjectManagementSet);
            fCommandSet = commandSet;
            fireInitializingEvent(commandSet.getType(), commandSet.getCommands());
        } catch (final ProjectException pE) {
            // On failure the exception is only logged, and the command set from any earlier init
            // stays in place; if there is none, run returns without firing events.
            ProjectExceptionHandler.logException(pE);
        }
    }
    
    @Override
    public void run()
    {
        //Create a defensive copy
        final CommandSet commandSet = fCommandSet;
        if(commandSet == null){
            return;
        }
        
        runEntryPoints(commandSet);
    }

    @Override
    public void cancel()
    {
        fCancelled.set(true);
    }
    
    private void runEntryPoints(CommandSet commandSet)
    {
        fireFinishedEvent(runFiles(commandSet.getCommands()));
    }
    
    /**
     * Combines results by severity: a FAILURE always replaces the current result, and a WARNING
     * replaces only SUCCESS. For WARNING a, FAILURE b, WARNING c the result is b; for WARNING a,
     * WARNING c it is a.
     */
    private EntryPointResult runFiles(Iterable<EntryPointCommand> commands)
    {
        EntryPointResult generalResult = new SuccessfulResult();
        for (final EntryPointCommand entryPointCommand : commands) {
            // Cancellation ends the loop before the next command and reaches the finished event as
            // an InterruptedException wrapped in a CoreProjectException.
            if(fCancelled.get()){
                return new ExceptionThrownResult(new CoreProjectException(new InterruptedException()));
            }
            fireRunningEvent(entryPointCommand);
            EntryPointResult result = runCommand(entryPointCommand);
            fireCompletedEvent(entryPointCommand, result);
            if (result.getResultType() == EntryPointResultType.FAILURE || (result.getResultType() == EntryPointResultType.WARNING && generalResult.getResultType() == EntryPointResultType.SUCCESS)) {
                generalResult = result;
            }
        }
        return generalResult;
    }
    
    private EntryPointResult  runCommand(EntryPointCommand command)
    {
        final EntryPoint entryPoint = command.getEntryPoint();
        File entryPointFile = entryPoint == null ? null : entryPoint.getFile();  //Entry points can run irrespective of a file 
        final EntryPointCommandDefinition commandDefinition = command.getDefinition(); 
        // A ProjectException from the definition becomes a result, so one failing command does not
        // stop the rest.
        try {
            return commandDefinition.execute(entryPointFile, fProjectManagementSet);
        } catch (final ProjectException pE) {
            return new ExceptionThrownResult(pE);
        }
    }
}
