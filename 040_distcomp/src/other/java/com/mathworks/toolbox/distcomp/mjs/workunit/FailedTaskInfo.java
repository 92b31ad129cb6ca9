package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.storage.DataStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.LargeStorageItem;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;

import java.io.Serializable;
import java.util.Arrays;

import net.jini.id.Uuid;

/**
 * This is a wrapper for the data the task generates about its failures.
 * <p>
 * Entries of this kind are converted into FailedTaskAttemptInfo objects that are used for conveying
 * information about failed attempts.
 * <p>
 * Note that a FailedTaskInfo instance is not "standalone" - it doesn't access the data store itself
 * to get its command window output; rather, it is just holding the address so that it can be
 * retrieved through a reader.
 */
public final class FailedTaskInfo implements Serializable {
    private static final long serialVersionUID = -887728102921998256L;

    private final int fAttemptNum;
    private final long fStartTime;
    private final LargeStorageItem fCommandWindowOutput;
    private final byte[] fErrorStruct;
    private final String fErrorMessage;
    private final String fErrorIdentifier;
    private final Worker fWorker;
    private final LargeStorageItem fWarnings;

    public FailedTaskInfo(int attemptNum,
                          long startTime,
                          LargeStorageItem commandWindowOutput,
                          byte[] errorStruct,
                          String errorMessage,
                          String errorIdentifier,
                          LargeStorageItem warnings,
                          Worker worker) {
        fAttemptNum = attemptNum;
        fStartTime = startTime;
        fCommandWindowOutput = commandWindowOutput;
        // The copy stops later changes to the caller's array from altering this record; null stays
        // null.
        fErrorStruct = (null == errorStruct) ? null : Arrays.copyOf(errorStruct, errorStruct.length);
        fErrorMessage = errorMessage;
        fErrorIdentifier = errorIdentifier;
        fWarnings = warnings;
        fWorker = worker;
    }

    public LargeData getCommandWindowOutput(final LargeDataReader largeDataReader) throws MJSException {
        return largeDataReader.read(fCommandWindowOutput);
    }

    public LargeData getWarnings(final LargeDataReader largeDataReader) throws MJSException {
        return largeDataReader.read(fWarnings);
    }

    /**
     * The warnings are not filled in. Use toTaskInfo(true) to read them from storage.
     */
    public TaskInfo toTaskInfo() throws StorageException {
        return toTaskInfo(false);
    }

    // Warnings are only read back from storage when requested.
    TaskInfo toTaskInfo(boolean readWarningsFromStorage) throws StorageException {
        final TaskInfo taskInfo = new TaskInfo(fStartTime, fErrorStruct, fErrorMessage, fErrorIdentifier,
                fWorker);
        if (readWarningsFromStorage) {
            // fWarnings must be non-null here, or this throws NullPointerException.
            taskInfo.setWarningsBytes(fWarnings.readData());
        }
        return taskInfo;
    }

    /**
     * The command window output and, when present, the warnings are attached to storage.
     */
    public void setStorage(DataStorage storage) {
        fCommandWindowOutput.setStorage(storage);
        if (null != fWarnings) {
            fWarnings.setStorage(storage);
        }
    }

    FailedTaskAttemptInfo toFailedTaskAttemptInfo(final WorkUnitStorage storage, final Uuid taskID) {
        // fCommandWindowOutput must be non-null, since its size is read when this is built.
        return new FailedTaskAttemptInfo(fStartTime,
            new WorkUnitData(storage, taskID, fCommandWindowOutput.getNumBytes(),
                impl -> ((Task)impl).getFailedAttemptInformation()[fAttemptNum].fCommandWindowOutput, true),
            fErrorStruct, fErrorMessage, fErrorIdentifier,
            null == fWorker ? null : fWorker.getWorkerProperties());
    }
}
