/*
 * Writes one item of large data into storage under this accessor's job by passing the stream to
 * DataStorage.putJobData, then closes the stream.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.storage.DataStorage;
import com.mathworks.toolbox.distcomp.storage.DataStorageException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import net.jini.id.Uuid;

/**
 * LargeDataAccessor for jobs. Sends data back to storage relating to specified
 * job.
 */
public final class JobLargeDataAccessor extends LargeDataAccessor implements Serializable {
    /**
     * Set only by the constructor, so every put from this accessor files data under the same job.
     */
    private Uuid fJobId;
    
    public JobLargeDataAccessor(Uuid jobId) {
        super();
        this.fJobId = jobId;
    }
    
    @Override
    void putDataInStorage(Uuid id, InputStream inputStream, int serializedSize,
                          DataStorage dataStorage) throws DataStorageException {
        try {
            dataStorage.putJobData(this.fJobId, id, inputStream, serializedSize);
        } finally {
            // Closing sits in finally so the stream is released even when putJobData throws; a
            // close failure is only logged, so any DataStorageException still reaches the caller.
            try {
                inputStream.close();
            } catch (IOException ex) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "IOException after putting data into storage", ex);
            }
        }
    }
}
