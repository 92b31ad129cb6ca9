package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.storage.JobStorage;
import com.mathworks.toolbox.distcomp.storage.TaskStorage;

/**
 * <p>Prepares {@link JobImpl} and {@link TaskImpl} instances for use by
 * giving them a fresh lock and the matching storage.</p>
 */
public class WorkUnitInitializer {

    private JobStorage  fJobStorage;
    private TaskStorage fTaskStorage;
    
    public WorkUnitInitializer( final JobStorage  jobStorage,
                                final TaskStorage taskStorage ) {
        fJobStorage  = jobStorage;
        fTaskStorage = taskStorage;
        
    }
    
    /**
     * Resets the lock of the given job and attaches the job storage.
     */
    public void initializeJob( final JobImpl job ) {
        // Both a lock and storage are needed before use, since every storage-updating write calls
        // fStorage.updateWorkUnit.
        job.resetLock();
        job.setStorage(fJobStorage);
    }
    
    /**
     * Resets the lock of the given task and attaches the task storage.
     */
    public void initializeTask( final TaskImpl task ) {
        task.resetLock();
        task.setStorage(fTaskStorage);
    }
}
