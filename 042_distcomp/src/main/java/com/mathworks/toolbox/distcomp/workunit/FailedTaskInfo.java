package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.storage.DataStorage;
import com.mathworks.toolbox.distcomp.storage.DataStorageException;
import com.mathworks.toolbox.distcomp.storage.LargeStorageItem;
import com.mathworks.toolbox.distcomp.worker.Worker;

import java.io.OutputStream;
import java.io.Serializable;

/**
 * Information about a failed task that also allows to retrieve the 
 * transient Command Window output.
 */
public final class FailedTaskInfo implements Serializable {

    /** Task start time. */
    private final long fStartTime;
    
    /** Command Window Output. */
    private final LargeStorageItem fCommandWindowOutput;

    /** Error struct. */
    private final byte[] fErrorStruct;

    /** Error message. */
    private final String fErrorMessage;

    /** Error identifier. */
    private final String fErrorIdentifier;
    
    /** Worker the Task has run on. */
    private final Worker fWorker;
    
    /** Large data accessor. */
    private final LargeDataAccessor fLargeDataAccessor;
 
    /** Command Window Output storage. Set after construction and not serialized. */
    private transient DataStorage fCommandWindowOutputStorage;

    /**
     * Constructor.
     * 
     * @param startTime Task start time.
     * @param cwo Command Window Output.
     * @param errorStruct Exception struct.
     * @param errorMessage Exception message.
     * @param errorIdentifier Exception identifier.
     * @param worker Worker the task ran on.
     * @param largeDataAccessor accessor used to read the Command Window Output.
     */
    public FailedTaskInfo(final long startTime,
                          final LargeStorageItem cwo,
                          final byte[] errorStruct,
                          final String errorMessage,
                          final String errorIdentifier,
                          final Worker worker,
                          final LargeDataAccessor largeDataAccessor) {
        fStartTime = startTime;
        fCommandWindowOutput = cwo;
        // The array is stored as given, without a copy, so later changes by the caller show here.
        fErrorStruct = errorStruct;
        fErrorMessage = errorMessage;
        fErrorIdentifier = errorIdentifier;
        fWorker = worker;
        fLargeDataAccessor = largeDataAccessor;
    }

    /**
     * Set the Command Window Output storage.
     * @param cwoStorage Command Window Output storage.
     */
    public void setCommandWindowOutputStorage(DataStorage cwoStorage) {
        // The storage is transient and null after deserialization. Call this before either
        // getCommandWindowOutput method.
        fCommandWindowOutputStorage = cwoStorage;
    }
    
    /**
     * Obtain the size of the Command Window Output stored.
     * @return size of the Command Window Output.
     */
    public int getCommandWindowOutputSize() {
        // Taken from the item's size, so no storage is needed.
        return fCommandWindowOutput.getNumBytes();
    }
    
    /**
     * Obtain the Command Window Output read from the storage.
     * @return the Command Window Output bytes.
     * @throws DataStorageException upon read failure.
     */
    public byte[] getCommandWindowOutput() throws DataStorageException {
        // Uses the transient storage, which stays unset until setCommandWindowOutputStorage is
        // called.
        return fLargeDataAccessor.readLargeData(fCommandWindowOutput, fCommandWindowOutputStorage);
    }
    
    /**
     * Obtain the Command Window Output read from the storage.
     * @param os output stream to write the cwo to
     * @param numBytes bytes to be read
     * @throws DataStorageException upon read failure.
     */
    public void getCommandWindowOutput(OutputStream os, int numBytes) throws DataStorageException {
        // Streams at most numBytes into os instead of returning an array. It also needs the
        // storage to be set first.
        fLargeDataAccessor.readLargeData(fCommandWindowOutput, os, fCommandWindowOutputStorage, numBytes);
    }
    
    /**
     * @return this object as a TaskInfo.
     */
    public TaskInfo toTaskInfo() {
        // The resulting TaskInfo keeps the start time, error details and worker. It drops the
        // Command Window Output and its accessor.
        return new TaskInfo(fStartTime, fErrorStruct, fErrorMessage, fErrorIdentifier, fWorker);
    }

}
