/*
 * Parallel job variant that can fill its extra tasks with two stored byte arrays instead of the
 * first task's work. The arrays are copied in at construction and used by createCopiesOfTask,
 * which does all its work under the job's write lock. When fMATLABExecutionMode is 1, copying
 * falls back to ParallelJobImpl; otherwise each copy takes the stored function and input and asks
 * for no outputs.
 */
package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteArrayItem;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.Arrays;

/**
 * The server side (remote) implementation of a matlabpool job.
 */
public class MatlabPoolJobImpl extends ParallelJobImpl {
    
    private byte[] fSerializedNopFunction = null;
    private byte[] fSerializedEmptyCell = null;
    
    public MatlabPoolJobImpl(final long creatorID,
    final int jobsOnQueue,
    final String properties,
    final byte[] serializedNopFunction,
    final byte[] serializedEmptyCell) {
        super(creatorID, jobsOnQueue, properties);
        // Copies are taken so later changes to the caller's arrays do not reach the stored bytes;
        // null stays null.
        fSerializedNopFunction = (serializedNopFunction == null) ? null : Arrays.copyOf(serializedNopFunction, serializedNopFunction.length);
        fSerializedEmptyCell = (serializedEmptyCell == null) ? null : Arrays.copyOf(serializedEmptyCell, serializedEmptyCell.length);
    }
    
    @Override
    public String workUnitTypeForPrinting() {
        return "matlabpool job";
    }
    
    @Override
    public void createCopiesOfTask(final int numCopiesToCreate) throws MJSException {
        invokeWithWriteLock(new WorkUnitImpl.LockedInvocation() {
            @Override
            public Object invoke() throws MJSException {
                // When fState is 3 nothing is created and CannotAddTasksToFinishedJobException
                // carries the job number.
                if (fState == 3) {
                    throw new CannotAddTasksToFinishedJobException(fNum);
                }
                
                if (fMATLABExecutionMode == 1) {
                    // The qualified super is needed because a bare super inside this anonymous
                    // LockedInvocation would refer to its own superclass, not ParallelJobImpl.
                    MatlabPoolJobImpl.super.createCopiesOfTask(numCopiesToCreate);
                } else {
                    TaskImpl base = getFirstTask();
                    
                    // Built once and shared by every copy in the loop; a count of zero or less
                    // creates no tasks.
                    ByteArrayItem mlFunction = new ByteArrayItem(fSerializedNopFunction);
                    ByteArrayItem inputData = new ByteArrayItem(fSerializedEmptyCell);
                    
                    for (int i = 0; i < numCopiesToCreate; i++) {
                        TaskImpl newTask = createCopyOfTask(base);
                        
                        // Copies run a no-op function on an empty input cell
                        newTask.setMLFunction(mlFunction);
                        newTask.setInputData(inputData);
                        newTask.setNumOutArgs(0);
                        
                        // Each copy is written to job storage and logged before the next one is
                        // made.
                        getJobStorage().putTask(newTask);
                        PackageInfo.LOGGER.log(DistcompLevel.TWO, "task " + newTask.getNum() + " of " + workUnitTypeForPrinting() + " " + fNum + " has been created");
                    }
                }
                return null;
            }
        });
    }
}
