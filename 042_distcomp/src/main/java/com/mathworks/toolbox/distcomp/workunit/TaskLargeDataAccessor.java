package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.storage.DataStorage;
import com.mathworks.toolbox.distcomp.storage.DataStorageException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import net.jini.id.Uuid;

/**
 * Factory for producing access points to allow large data items to be stored and retrieved
 * in task specific storage.
 */
public final class TaskLargeDataAccessor extends LargeDataAccessor implements Serializable {

    private Uuid fJobId;
    private Uuid fTaskId;

    /**
     * Constructor.
     *
     * @param aJobId job id
     * @param aTaskId task id
     */
    public TaskLargeDataAccessor(final Uuid aJobId, final Uuid aTaskId) {
        fJobId = aJobId;
        fTaskId = aTaskId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void putDataInStorage(final Uuid aDataId, final InputStream aInput, final int aSize,
                          final DataStorage aStorage) throws DataStorageException {
        try {
            aStorage.putTaskData(fJobId, fTaskId, aDataId, aInput, aSize);
        }
        finally {
            try {
                if (aInput != null) {
                    aInput.close();
                }
            }
            catch (IOException aIOError) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "IOException after putting data into storage", aIOError);
            }
        }
    }
}
