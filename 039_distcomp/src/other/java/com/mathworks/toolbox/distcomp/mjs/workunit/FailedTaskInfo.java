package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.storage.DataStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.LargeStorageItem;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * This class captures information relating to a failed task.
 */
public final class FailedTaskInfo implements Serializable {
    /**
     * Changing this value stops previously serialized instances from deserializing into this
     * class.
     */
    private static final long serialVersionUID = -887728102921998256L;

    /**
     * Time the task was started.
     */
    private final long fStartTime;
    
    /**
     * The large storage field class representing the captured command window
     * output.
     */
    private final LargeStorageItem fCommandWindowOutput;
    
    /**
     * A byte-array containing a serialized structure representing the
     * failure. 
     */
    private final byte[] fErrorStruct;
    
    /**
     * The reported error strings.
     */
    private final String fErrorMessage;
    private final String fErrorIdentifier;
    
    /**
     * A byte-array containing a serialized Structure array representing any non-
     * fatal warnings that may have occurred.
     */
    private final byte[] fWarnings;

    /**
     * The worker object that executed the task.
     */
    private final Worker fWorker;
    
    /**
     * Accessor used to read storage backed fields.
     */
    private final LargeDataAccessor fLargeDataAccessor;
    
    /**
     * The storage object used to store the command window output. This is not
     * serialized and has to be set separately.
     */
    private transient DataStorage fCommandWindowOutputStorage;
    
    /**
     * Constructor.
     *
     * @param startTime the time the task started
     * @param commandWindowOutput the command window output field
     * @param errorStruct the error structure
     * @param errorMessage the error message
     * @param errorIdentifier the error identifier
     * @param warnings the structure array of warnings that occurred
     * @param worker the worker which executed the task
     * @param largeDataAccessor a large data accessor to use to read storage backed
     * data
     */
    public FailedTaskInfo(long startTime,
                          LargeStorageItem commandWindowOutput, 
                          byte[] errorStruct,
                          String errorMessage,
                          String errorIdentifier,
                          byte[] warnings,
                          Worker worker,
                          LargeDataAccessor largeDataAccessor) {
        
        fStartTime = startTime;
        // Kept by reference; only its size can be read without a storage object.
        fCommandWindowOutput = commandWindowOutput;
        
        // errorStruct and warnings may be null; non-null arrays are copied defensively
        fErrorStruct = ((errorStruct == null) ? null : Arrays.copyOf(errorStruct,
                                                                     errorStruct.length));
        fErrorMessage = errorMessage;
        fErrorIdentifier = errorIdentifier;
        fWarnings = ((warnings == null) ? null : Arrays.copyOf(warnings,
                                                               warnings.length));
        fWorker = worker;
        
        fLargeDataAccessor = largeDataAccessor;
    }
    
    /**
     * Sets the storage object for the field that stores the command window
     * output.
     *
     * @param commandWindowOutputStorage the storage object
     */
    public void setCommandWindowOutputStorage(DataStorage commandWindowOutputStorage) {
        // Must be set again after deserialization, because the field is transient and arrives as
        // null; until then the readers pass null storage to the accessor.
        fCommandWindowOutputStorage = commandWindowOutputStorage;
    }
    
    /**
     * @return the size of the command window output field, in bytes.
     */
    public long getCommandWindowOutputSize() {
        // Reads the size from the item itself, so this works even before any storage has been set.
        return fCommandWindowOutput.getNumBytes();
    }
    
    /**
     * @return the command window output.
     *
     * @throws StorageException in case the underlying storage is not available
     */
    public byte[] getCommandWindowOutput() throws StorageException {
        // Reads the whole output into a single array; the other overload streams it instead.
        return fLargeDataAccessor.readLargeData(fCommandWindowOutput, 
                                                fCommandWindowOutputStorage);
    }
    
    /**
     * Writes the command window output to the given stream.
     */
    public void getCommandWindowOutput(OutputStream outputStream, long chunkSize) throws StorageException {
        // Same read, but written to the stream; chunkSize goes to the accessor unchanged.
        fLargeDataAccessor.readLargeData(fCommandWindowOutput, 
                                         outputStream,
                                         fCommandWindowOutputStorage,
                                         chunkSize);
    }
    
    /**
     * Convert this FailedTaskInfo object to a TaskInfo object. This should
     * only be used when the TaskInfo object required does not require access
     * to the command window output field (as this field is excluded from
     * the returned TaskInfo) 
     *
     * @return a TaskInfo object whose fields are equivalent to those used
     * to create this FailedTaskInfo object.
     */
    public TaskInfo toTaskInfo() {
        // Passes this object's own arrays on; the command window output item and its storage are
        // not carried over.
        return new TaskInfo(fStartTime,
                            fErrorStruct,
                            fErrorMessage,
                            fErrorIdentifier,
                            fWarnings,
                            fWorker);
    }
}
