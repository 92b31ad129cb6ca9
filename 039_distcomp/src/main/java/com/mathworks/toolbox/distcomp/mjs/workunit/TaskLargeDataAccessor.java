/*
 * Stores a stream of bytes as data of one task, keyed by the job and task ids fixed at
 * construction. It passes both ids, the data id, the stream and its size to
 * DataStorage.putTaskData, then closes the stream whether or not storing succeeded.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.storage.DataStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import net.jini.id.Uuid;

public final class TaskLargeDataAccessor extends LargeDataAccessor implements Serializable {

    /**
     * Class version for serializing this class
     */
    private static final long serialVersionUID = -1817246556064727847L;
    
    /**
     * The main parameters
     */
    private Uuid fJobId;
    private Uuid fTaskId;
    
    /**
     * The constructor
     */
    public TaskLargeDataAccessor(final Uuid jobId, final Uuid taskId) {
        // The ids are stored without null checks, so a null reaches putTaskData unchanged.
        this.fJobId = jobId;
        this.fTaskId = taskId;
    }
    
    /**
     * Specialize putDataInStorage to deal with a task's data
     */
    @Override
    void putDataInStorage(
        final Uuid dataId, 
        final InputStream stream, 
        final long size,
        final DataStorage dataStore) 
        throws StorageException {
        try {
            // A StorageException from here still propagates, but only after the finally block has
            // closed the stream.
            dataStore.putTaskData(
                fJobId, 
                fTaskId, 
                dataId, 
                stream, 
                size);
        } finally {
            // Regardless of an exception, close the IS to keep things tidy.
            try {
                // A null stream is skipped so that closing it cannot throw.
                if (stream != null) {
                    stream.close();
                }
            } catch (final IOException ioe) {
                // A close failure is only logged, so it never hides a StorageException from the
                // store or turns a successful store into a failure.
                PackageInfo.LOGGER.log(DistcompLevel.ONE, 
                    "IOException after putting data into storage", ioe);
            }
        }
    }
}
