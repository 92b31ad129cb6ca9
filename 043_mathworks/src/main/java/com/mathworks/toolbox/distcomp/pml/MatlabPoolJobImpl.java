package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.toolbox.distcomp.util.ByteArrayItem;
import com.mathworks.toolbox.distcomp.workunit.JobStateException;
import com.mathworks.toolbox.distcomp.workunit.TaskInfo;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitStateException;

/**
 * Parallel job used for a matlabpool.
 */
public class MatlabPoolJobImpl extends ParallelJobImpl {
    // Byte arrays for the nop functions used as tasks in matlabpool jobs
    private byte[] fSerializedNopFunction = null;
    /**
     * Both arrays are written to fStorage each time copies are made in non-1 execution mode.
     */
    private byte[] fSerializedEmptyCell = null;

    /** @see ParallelJobImpl#ParallelJobImpl
     * @param aJobUUIDLong 
     * @param aMATLABExecutionMode 
     * @param aSerializedNopFunction 
     * @param aSerializedEmptyCellArray 
     */
    public MatlabPoolJobImpl(long aJobUUIDLong,
            int aMATLABExecutionMode, 
            byte[] aSerializedNopFunction,
            byte[] aSerializedEmptyCellArray) {
        super(aJobUUIDLong, aMATLABExecutionMode);
        fSerializedNopFunction = aSerializedNopFunction;
        fSerializedEmptyCell = aSerializedEmptyCellArray;
    }

    /**
     * Return the type of work unit in human readable form, so it can be
     * printed on the command line.
     * @return JobImpl work unit type
     * @see WorkUnit#workUnitTypeForPrinting
     */
    @Override
    public String workUnitTypeForPrinting() {
        return "matlabpool job";
    }

    /**
     * Create multiple copies of the task associated with the job
     * using the initial info of the original task.
     *
     * @param aNumTaskCopiesToCreate Number of additional copies to create.
     * @throws WorkUnitStateException If the associated job already finished
     * i.e. is in a finished state.
     * @see WorkUnit#createCopiesOfTask
     */
    @Override
    public void createCopiesOfTask(final int aNumTaskCopiesToCreate) throws WorkUnitStateException {
        // The finished-state check and the task creation share one write lock, so the state cannot
        // become finished between the check and the copy.
        invokeWithWriteLock(new WorkUnitImpl.LockedInvocation(){
            public Object invoke() throws WorkUnitStateException {
                // State 3 is the finished state
                if ( fState == 3 ) {
                    throw new JobStateException("Cannot add tasks to a finished job");
                }
        
                // In execution mode 1 copy the original task; otherwise the copies run a nop function
                if (fMATLABExecutionMode == 1) {
                    // The superclass copies the original task unchanged.
                    MatlabPoolJobImpl.super.createCopiesOfTask(aNumTaskCopiesToCreate);
                } else {
                    // The copies are based on the first task's info, with the function, input,
                    // nargout and listener replaced.
                    TaskInfo initialInfo = (TaskInfo)getFirstTask().getWorkUnitInfo();
                    ByteArrayItem mlFunction = new ByteArrayItem(fSerializedNopFunction);
                    ByteArrayItem mlInputData = new ByteArrayItem(fSerializedEmptyCell);    

                    // The data goes into storage before the task info points at its IDs, so no
                    // copy refers to data that is not yet stored.
                    fStorage.putData(mlFunction.getDataID(), mlFunction.getData());  
                    fStorage.putData(mlInputData.getDataID(), mlInputData.getData());  
                    initialInfo.setMLFunction(mlFunction);
                    initialInfo.setInputData(mlInputData);
                    // nargout is irrelevant for nop task
                    initialInfo.setNumOutArgs(0);
                    initialInfo.setListenerInfo(null); 
        
                    // This calls the two-argument overload, not this override, so the write lock
                    // is not taken again.
                    createCopiesOfTask(aNumTaskCopiesToCreate, initialInfo);
                }
                
                return null;
            }
        });
    }
}
