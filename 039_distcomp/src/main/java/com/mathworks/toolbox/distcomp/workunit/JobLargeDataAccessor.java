package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.storage.DataStorage;
import com.mathworks.toolbox.distcomp.storage.DataStorageException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import net.jini.id.Uuid;

/**
 * Class providing access to large data structures in the
 * datastorage for JobData.
 */
public final class JobLargeDataAccessor extends LargeDataAccessor implements Serializable
{
    /*
     * The job to which this accessor belongs
     */
    private Uuid fJobId ;

    /**
     * Creates a JobLargeDataAccessor 
     * 
     * @param jobId The id of the job 
     */
    public JobLargeDataAccessor(Uuid jobId) {
    	// Every write from this accessor is stored under this job ID.
    	fJobId = jobId ;
    }

    /** 
     * Writes data in input stream to data storage
     * The jobId is needed on the data storage.
     * 
     * @param dataId The ID of the data
     * @param is The input stream
     * @param numBytes The size of the data
     * @param dataStorage The data storage 
     */
    @Override
    void putDataInStorage(Uuid dataId, InputStream is, int numBytes,
                          DataStorage dataStorage) throws DataStorageException {
        // The stream is closed whether or not the put succeeds.
        try {
            dataStorage.putJobData(fJobId, dataId, is, numBytes);
        } finally {
            try {
                is.close();
            } catch (IOException exception) {
                // A failed close is only logged, so it neither hides an exception from putJobData
                // nor turns a completed put into a failure.
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "IOException after putting data into storage",
                           exception);
            }
        }
    }
}
