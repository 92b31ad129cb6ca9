/*
 * Runs a job whose tasks are copies of one leading task, but outside execution mode 1 every copy
 * gets a stored no-op function, empty input and zero outputs in place of the real function. The
 * two serialized byte arrays are supplied at construction and wrapped per call in
 * createCopiesOfTask. Copying relies on ParallelJobImpl for the write lock, getFirstTask and
 * createCopyOfTask.
 */
package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteArrayItem;
import com.mathworks.toolbox.distcomp.workunit.JobStateException;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;

public class MatlabPoolJobImpl extends ParallelJobImpl
{
    /**
     * Byte array of a serialized function that does nothing and has no arguments.
     */
    private byte [] fSerializedNopFunction = null;

    /**
     * Byte array of a serialized 0x0 cell.
     */
    private byte [] fSerializedEmptyCell = null;

    public MatlabPoolJobImpl( long id, int num, String name,
                              byte [] serializedNopFunction,
                              byte [] serializedEmptyCell )
    {
        super( id, num, name );
        // Both arrays are used only when fMATLABExecutionMode is not 1; in mode 1 the parent
        // copies the real function and arguments.
        fSerializedNopFunction = serializedNopFunction;
        fSerializedEmptyCell = serializedEmptyCell;
    }

    @Override
    public String workUnitTypeForPrinting()
    {
        return "matlabpool job";
    }

    @Override
    public void createCopiesOfTask( final int numCopiesToCreate ) throws MJSException
    {
        invokeWithWriteLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                // 3 is the finished state
                if( fState == 3 )
                {
                    throw new JobStateException( "Cannot add tasks to a finished job" );
                }
                
                // Mode 1 defers entirely to ParallelJobImpl, which also notifies the job runner
                // after releasing the lock.
                if( fMATLABExecutionMode == 1 )
                {
                    // Create the copies as normal.
                    MatlabPoolJobImpl.super.createCopiesOfTask( numCopiesToCreate );
                }
                else
                {
                    // Ignore the real MATLAB function to execute and instead use a
                    // no-op function.
                    TaskImpl taskToClone = getFirstTask();
                    // One item per array is built and shared by every copy in the loop, not
                    // rebuilt per task.
                    ByteArrayItem serializedNopFunctionItem =
                        new ByteArrayItem( fSerializedNopFunction );
                    ByteArrayItem serializedEmptyCellItem =
                        new ByteArrayItem( fSerializedEmptyCell );
                    for( int i = 0; i < numCopiesToCreate; i++ )
                    {
                        // getFirstTask, called once above, throws ParallelJobSingleTaskException
                        // unless the job holds exactly one task, so copying must start from a
                        // single-task job; each copy takes the next task sequence number.
                        TaskImpl newTask = createCopyOfTask( taskToClone );

                        // overwrite MATLAB function and arguments
                        newTask.setMLFunction( serializedNopFunctionItem );
                        newTask.setInputData( serializedEmptyCellItem );
                        // Zero outputs matches the no-op function, which returns nothing.
                        newTask.setNumOutArgs( 0 );
                        
                        // createCopyOfTask only deep-copies in memory; putTask stores each copy
                        // with the job.
                        getJobStorage().putTask( newTask );
                        
                        PackageInfo.LOGGER.log( DistcompLevel.TWO, "task " + newTask.getNum() + " of " +
                                    workUnitTypeForPrinting() + " " + fNum + " has been created" );
                    }
                }
                return null;
            }
        } );
    }
}
