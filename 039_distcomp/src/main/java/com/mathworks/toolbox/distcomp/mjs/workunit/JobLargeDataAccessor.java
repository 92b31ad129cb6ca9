package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.storage.DataStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import net.jini.id.Uuid;

/**
 * This class handles reading and writing job data from the
 * data storage.  The difference between this class and
 * LargeDataAccessor is that this class identifies the
 * data to be related to a specific job.
 */
public final class JobLargeDataAccessor extends LargeDataAccessor implements Serializable {
    
    private static final long serialVersionUID = -8306093128258000266L;
    
    /**
     * Every item stored through this accessor is filed under this job ID.
     */
    private Uuid fJobId;

    /**
     * Constructor accepts the ID of the job associated with the data.
     * @param jobId the job id
     */
    public JobLargeDataAccessor(final Uuid jobId) {
        fJobId = jobId;
    }

    /**
     * Put the data input stream into the given storage.
     * @param dataID the data id to use
     * @param input the input stream of data
     * @param size the number of bytes to store
     * @param dataStorage the storage to use
     * @throws StorageException if an error occurs
     */
    @Override
    void putDataInStorage(final Uuid dataID, final InputStream input, final long size, final DataStorage dataStorage) throws StorageException {
        // The input stream is always closed here, whether or not the store succeeds, so callers
        // must not reuse it.
        try {
            dataStorage.putJobData(fJobId, dataID, input, size);
        } finally {
            // A failure to close is logged rather than thrown, so it cannot replace a
            // StorageException raised by putJobData.
            try {
                input.close();
            } catch (IOException ex) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "IOException after putting data into storage", ex);
            }
        }
    }
}
