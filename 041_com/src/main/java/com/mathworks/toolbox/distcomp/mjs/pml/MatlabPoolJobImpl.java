package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteArrayItem;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;

import java.util.Arrays;

/**
 * A "parallel pool" job is a special type of parallel job used to represent
 * a pool of workers.
 * 
 */
public class MatlabPoolJobImpl extends ParallelJobImpl {
    private static final long serialVersionUID = 7599337679203640743L;

    private byte fSerializedNopFunction[] = null;  // serialized serializable function
    private byte fSerializedEmptyCell[] = null;    // serialized serializable input arg

    /**
     * @param id - job id
     * @param name - job name
     * @param serializedNopFunction serialized no-op function
     * @param serializedEmptyCell serialized serializable input arg
     * @param maxNumTasks - max tasks in this job
     */
    public MatlabPoolJobImpl(int id, String name,
                             byte[] serializedNopFunction, byte[] serializedEmptyCell,
                             int maxNumTasks) {
        super(id, name, maxNumTasks);
        // The arrays are copied so later changes by the caller do not alter what secondary tasks
        // receive. A null argument stays null.
        fSerializedNopFunction = serializedNopFunction == null ? null : Arrays.copyOf(serializedNopFunction, serializedNopFunction.length);
        fSerializedEmptyCell = serializedEmptyCell == null ? null : Arrays.copyOf(serializedEmptyCell, serializedEmptyCell.length);
    }

    public String workUnitTypeForPrinting() {
        return "parallel pool job";
    }

    protected void modifySecondaryTask(TaskImpl tImpl) throws MJSException
    {
        // Secondary tasks run the no-op function unless in execution mode 1
        if (fMATLABExecutionMode != 1)
        {
            // The task's function, input and output count are replaced with the stored no-op
            // function, the empty input and zero outputs. In mode 1 the task keeps what it was
            // given.
            tImpl.setMLFunction(new ByteArrayItem(fSerializedNopFunction));
            tImpl.setInputData(new ByteArrayItem(fSerializedEmptyCell));
            tImpl.setNumOutArgs(0);
        }
    }
}
