package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteArrayItem;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAttempt;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pool job whose first task is the leading task; the rest are secondary tasks created at dispatch
 * time and chained one after another through their previous-task links.
 */
public class MatlabPoolJobImpl extends ParallelJobImpl {
    
    private static final long serialVersionUID = 7599337679203640743L;
    
    /** Serialised representation of the "nop" MATLAB function to be executed by parpool tasks */
    private byte[] fSerializedNopFunction = null;
    /** Serialised representation of the expected result for "nop" tasks - the empty cell array */
    private byte[] fSerializedEmptyCell = null;

    public MatlabPoolJobImpl( int id, String userName, byte[] serialisedNopFunction,
            byte[] serializedEmptyCellArray, int matlabExecutionMode ) {
        
        super( id, userName, matlabExecutionMode );
        // Arrays are copied, so later changes to the caller's arrays do not reach this job; a null
        // argument stays null.
        fSerializedNopFunction = serialisedNopFunction == null ? null :
            Arrays.copyOf( serialisedNopFunction, serialisedNopFunction.length );
        fSerializedEmptyCell = serializedEmptyCellArray == null ? null :
            Arrays.copyOf( serializedEmptyCellArray, serializedEmptyCellArray.length );
    }

    @Override
    public String workUnitTypeForPrinting() {
        return "parallel pool job";
    }
    
    /**
     * Returns the leading task and optionally creates and returns secondary tasks.
     * The leading task has already been created in the storage. Secondary tasks
     * replicate the leading task (except for the ID) without copying the large
     * data items.
     */
    @Override
    protected List<TaskAttempt> createAndGetTasksToDispatch( int numSecondaryTasks ) throws MJSException {
        assert holdsLockWithStorageUpdate(); // require protection against concurrent deletion
        assert getTasks().length == 1; // only a single leading task
        // Sized for every attempt returned, e.g. 3 secondary tasks give room for 4 attempts.
        List<TaskAttempt> taskAttempts = new ArrayList<TaskAttempt>( 1 + numSecondaryTasks );
        
        // Fetch the leading task
        final TaskImpl leadingTask = readTask( getLeadingTaskID() );
        taskAttempts.add( leadingTask.getCurrentAttempt() );
        
        if ( numSecondaryTasks == 0 ) {
            // There is only the leading task
            return taskAttempts;
        }
        
        // In the employer/interactive mode the secondary tasks are plain copies of the
        // leading task; otherwise a copy of the leading task running a nop comes first
        if ( fMATLABExecutionMode == 1 ) {
            // Mode 1: all secondary tasks copy the leading task, so 3 secondary tasks give leading
            // + 3 copies.
            taskAttempts.addAll( copyTaskSmallItemsOnly( leadingTask, numSecondaryTasks ) );
        } else {
            // The copied task is a nop function with no inputs and zero out args
            final ByteArrayItem nopItem = new ByteArrayItem( fSerializedNopFunction );
            final ByteArrayItem emptyItem = new ByteArrayItem( fSerializedEmptyCell );
            // Other modes: the first secondary task is a copy of the leading task that runs the
            // nop function. The remaining numSecondaryTasks - 1 are copies of that task, so the
            // total still matches mode 1, e.g. 3 secondary tasks give leading, nop, 2 copies.
            final TaskImpl leadingTask2 = leadingTask.deepCopyLargeItems(
                    getID(),
                    nextTaskSequenceNumber(),
                    getWorkUnitUserName() );
            leadingTask2.setMLFunction( nopItem );
            leadingTask2.setInputData( emptyItem );
            leadingTask2.setNumOutArgs( 0 );

            // Add this modified task to the storage and read it back in
            getJobStorage().putTask( leadingTask2 );
            // The stored and re-read instance is the one linked and dispatched, not the local
            // copy.
            final TaskImpl leadingTask2Fetched = (TaskImpl) getJobStorage().readWorkUnit( leadingTask2.getID() );
            leadingTask2Fetched.setPreviousTask( getTaskIDAndNum( leadingTask.getCurrentAttempt() ) );
            Logger.log(DistcompLevel.TWO, this, leadingTask2Fetched + " has been created" );

            taskAttempts.add( leadingTask2Fetched.getCurrentAttempt() );
            // Cloned from the nop task rather than the leading task.
            taskAttempts.addAll( copyTaskSmallItemsOnly( leadingTask2Fetched, numSecondaryTasks - 1 ) );
        }
        
        return taskAttempts;
    }

    /**
     * Part of createAndGetTasksToDispatch() above.
     * Creates a list of secondary tasks cloned from the provided leading/parent
     * task but without its large data items.
     */
    private List<TaskAttempt> copyTaskSmallItemsOnly( final TaskImpl originalTask, final int taskCopies )
            throws StorageException {
        
        final List<TaskAttempt> taskAttempts = new ArrayList<TaskAttempt>( taskCopies );
        
        // Each copy takes a new sequence number and links to the copy made just before it; the
        // first links to originalTask. Zero copies returns an empty list.
        for ( int ii=0; ii<taskCopies; ii++ ) {
            
            TaskImpl newTask = originalTask.deepCopySmallItems(
                    getID(),
                    nextTaskSequenceNumber(),
                    getWorkUnitUserName() );
            getJobStorage().putTask( newTask );
            final TaskImpl newTaskReloaded = (TaskImpl) getJobStorage().readWorkUnit( newTask.getID() );
            newTaskReloaded.setPreviousTask(
                    getTaskIDAndNum( taskAttempts.isEmpty() ?
                            originalTask.getCurrentAttempt() :
                            taskAttempts.get( taskAttempts.size() - 1 ) ) );
            taskAttempts.add( newTaskReloaded.getCurrentAttempt() );
            Logger.log(DistcompLevel.TWO, this, newTaskReloaded + " has been created" );
        }
        
        return taskAttempts;
    }
    
    
    
    
}
