package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitImpl;

/**
 * WorkUnitStorage is an interface that allows writing TaskImpl and JobImpl objects
 * to Storage using the updateJob and updateTask methods.
 *
 */
public interface WorkUnitStorage extends StorageCache, ReadOnlyWorkUnitStorage {
  
  /**
   * An update function which is applied to a work unit in the given storage.
   * 
   *
   */
  public interface UpdateFcn {
    /**
     * Receives the storage alongside the work unit, so the function can read or write other work
     * units through the same storage, for example with updateJob or updateTask.
     */
    public boolean apply(WorkUnitStorage storage, WorkUnitImpl workUnit)
      throws StorageException;
  }
  
  /**
   * Write an updated JobImpl to storage.
   * 
   * @param job The JobImpl to be updated.
   * 
   * @return true if the JobImpl was successfully updated.
   */
  public boolean updateJob(JobImpl job) throws StorageException;
  
  /**
   * Write an updated TaskImpl to storage.
   * 
   * @param task The TaskImpl to be updated.
   * 
   * @return true if the TaskImpl was successfully updated.
   */
  public boolean updateTask(TaskImpl task) throws StorageException;
}
