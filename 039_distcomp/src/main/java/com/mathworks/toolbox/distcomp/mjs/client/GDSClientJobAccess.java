/*
 * Answers read-only job property queries from database storage for many jobs in one call. Each
 * query method passes the whole ID array to readWorkUnit once. It then walks the results by index,
 * casts each work unit to a job type and copies one property into a result array whose slot i
 * belongs to jobs[i]. Task lists are the exception: they come from a single delegated
 * readTasksByJobID call. The class holds no state besides the storage handle it shares with its
 * superclass.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage;
import com.mathworks.toolbox.distcomp.mjs.workunit.Job;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitImpl;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

import org.jetbrains.annotations.NotNull;

public class GDSClientJobAccess extends GDSClientWorkUnitAccess implements ReadOnlyClientJobAccess {
  /**
   * This is the same storage object handed to the superclass, kept here so the job-specific reads
   * can reach it.
   */
  private DatabaseStorage fDatabaseStorage;

  /**
   * The parameter carries the field's name, so the assignment below needs this. to reach the field
   * rather than assign the parameter to itself.
   */
  public GDSClientJobAccess(DatabaseStorage fDatabaseStorage) {
    super(fDatabaseStorage);
    this.fDatabaseStorage = fDatabaseStorage;
  }

  @Override
  public LargeData[] getFileDepData(@NotNull Uuid[] jobs) throws RemoteException, MJSException {
    // The result is sized from the request, not from the storage reply. The loop therefore expects
    // readWorkUnit to return at least one work unit per requested ID, in the same order. An empty
    // ID array gives an empty result.
    final LargeData[] result = new LargeData[jobs.length];
    final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(jobs);

    for (int i =0;i < jobs.length; i++) {
      // The cast to JobImpl means each ID must name a job; a work unit of another kind throws
      // ClassCastException here.
      JobImpl job = (JobImpl) workUnitImpls[i];
      // A fresh file-dependency accessor is built on every pass and tells getJobLargeData which
      // large-data item of the job to extract.
      LargeData target = WorkUnitLargeDataAccessor.getJobLargeData(job, WorkUnitLargeDataAccessor.createFileDepDataAccessor());
      result[i] = target;
    }

    return result;
  }

  @Override
  public LargeData[] getJobScopeData(@NotNull Uuid[] jobs) throws RemoteException, MJSException {
    final LargeData[] result = new LargeData[jobs.length];
    final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(jobs);

    for (int i =0;i < jobs.length; i++) {
      JobImpl job = (JobImpl) workUnitImpls[i];
      // This follows the same pattern as getFileDepData and differs only in the accessor, which
      // selects the job-scope data.
      LargeData target = WorkUnitLargeDataAccessor.getJobLargeData(job, WorkUnitLargeDataAccessor.createJobScopeDataAccessor());
      result[i] = target;
    }

    return result;
  }

  @Override
  public LargeData[] getAttachedFilePaths(@NotNull Uuid[] jobs) throws RemoteException, MJSException {
    final LargeData[] result = new LargeData[jobs.length];
    final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(jobs);

    for (int i =0;i < jobs.length; i++) {
      JobImpl job = (JobImpl) workUnitImpls[i];
      // Here the accessor selects the attached file paths, which come back as LargeData rather
      // than as strings.
      LargeData target = WorkUnitLargeDataAccessor.getJobLargeData(job, WorkUnitLargeDataAccessor.createAttachedFilePathDataAccessor());
      result[i] = target;
    }

    return result;
  }

  @Override
  public String[][] getAuthorisedUsers(@NotNull Uuid[] jobs) throws RemoteException, MJSException {
    final String[][] result = new String[jobs.length][];
    final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(jobs);

    for (int i =0;i < jobs.length; i++) {
      // Authorised users are read from WorkUnitImpl itself, so this loop needs no cast to a job
      // type.
      String[] authorisedUsers = workUnitImpls[i].getAuthorisedUsers();
      result[i] = authorisedUsers;
    }

    return result;
  }

  @Override
  public boolean[] getAutoAttachFiles(@NotNull Uuid[] jobs) throws RemoteException, MJSException {
    final boolean[] result = new boolean[jobs.length];
    final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(jobs);

    for (int i =0;i < jobs.length; i++) {
      // Casting to the Job interface is enough for plain property getters; only the large-data
      // reads above need JobImpl.
      Job job = (Job) workUnitImpls[i];
      result[i] = job.getAutoAttachFiles();
    }

    return result;
  }

  @Override
  public String[][] getFileDepPathList(@NotNull Uuid[] jobs) throws RemoteException, MJSException {
    final String[][] result = new String[jobs.length][];
    final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(jobs);

    for (int i =0;i < jobs.length; i++) {
      Job job = (Job) workUnitImpls[i];
      // The array from the job is stored as it is, one row per job, so rows may differ in length.
      String[] fileDepPathList = job.getFileDepPathList();
      result[i] = fileDepPathList;
    }

    return result;
  }

  @Override
  public String[][] getAutoAttachedFileList(@NotNull Uuid[] jobs) throws RemoteException, MJSException {
    final String[][] result = new String[jobs.length][];
    final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(jobs);

    for (int i =0;i < jobs.length; i++) {
      Job job = (Job) workUnitImpls[i];
      String[] autoAttachedFileList = job.getAutoAttachedFileList();
      result[i] = autoAttachedFileList;
    }

    return result;
  }

  @Override
  public int[] getMATLABExecutionMode(@NotNull Uuid[] jobs) throws RemoteException, MJSException {
    // A primitive int array has no empty marker, so every slot is filled from its job.
    final int[] result = new int[jobs.length];
    final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(jobs);

    for (int i =0;i < jobs.length; i++) {
      Job job = (Job) workUnitImpls[i];
      result[i] = job.getMATLABExecutionMode();
    }

    return result;
  }

  @Override
  public int[] getMaxWorkers(@NotNull Uuid[] jobs) throws RemoteException, MJSException {
    final int[] result = new int[jobs.length];
    final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(jobs);

    for (int i =0;i < jobs.length; i++) {
      Job job = (Job) workUnitImpls[i];
      // Minimum and maximum worker counts are served by two separate methods, and each does its
      // own storage read.
      result[i] = job.getMaxWorkers();
    }

    return result;
  }

  @Override
  public int[] getMinWorkers(@NotNull Uuid[] jobs) throws RemoteException, MJSException {
    final int[] result = new int[jobs.length];
    final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(jobs);

    for (int i =0;i < jobs.length; i++) {
      Job job = (Job) workUnitImpls[i];
      result[i] = job.getMinWorkers();
    }

    return result;
  }

  @Override
  public int[] getNumThreads(@NotNull Uuid[] jobs) throws RemoteException, MJSException {
    final int[] result = new int[jobs.length];
    final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(jobs);

    for (int i =0;i < jobs.length; i++) {
      Job job = (Job) workUnitImpls[i];
      result[i] = job.getNumThreads();
    }

    return result;
  }

  @Override
  public String[][] getPathList(@NotNull Uuid[] jobs) throws RemoteException, MJSException {
    final String[][] result = new String[jobs.length][];
    final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(jobs);

    for (int i =0;i < jobs.length; i++) {
      Job job = (Job) workUnitImpls[i];
      String[] pathList = job.getPathList();
      result[i] = pathList;
    }

    return result;
  }

  @Override
  public byte[][] getProductList(@NotNull Uuid[] jobs) throws RemoteException, MJSException {
    // Each row is the byte array the job holds as its product list.
    final byte[][] result = new byte[jobs.length][];
    final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(jobs);

    for (int i =0;i < jobs.length; i++) {
      Job job = (Job) workUnitImpls[i];
      byte[] productList = job.getProductList();
      result[i] = productList;
    }

    return result;
  }

  @Override
  public Date[] getSubmitTime(@NotNull Uuid[] jobs) throws RemoteException, MJSException {
    // Submit times come back as Date objects in the same order as the requested IDs.
    final Date[] result = new Date[jobs.length];
    final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(jobs);

    for (int i =0;i < jobs.length; i++) {
      Job job = (Job) workUnitImpls[i];
      Date submitTime = job.getSubmitTime();
      result[i] = submitTime;
    }

    return result;
  }

  @Override
  public String[] getTag(@NotNull Uuid[] jobs) throws RemoteException, MJSException {
    final String[] result = new String[jobs.length];
    final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(jobs);

    for (int i =0;i < jobs.length; i++) {
      Job job = (Job) workUnitImpls[i];
      String tag = job.getTag();
      result[i] = tag;
    }

    return result;
  }

  @Override
  public String[] getApiTag(@NotNull Uuid[] jobs) throws RemoteException, MJSException {
    final String[] result = new String[jobs.length];
    final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(jobs);

    for (int i =0;i < jobs.length; i++) {
      Job job = (Job) workUnitImpls[i];
      String apiTag = job.getApiTag();
      result[i] = apiTag;
    }

    return result;
  }

  @Override
  public Uuid[][] getTasks(@NotNull Uuid[] jobs) throws RemoteException, MJSException {
    // Task IDs are fetched with their own storage query, without reading the work units.
    return this.fDatabaseStorage.readTasksByJobID(jobs);
  }

  @Override
  public String[] getUserName(@NotNull Uuid[] jobs) throws RemoteException, MJSException {
    final String[] result = new String[jobs.length];
    final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(jobs);

    for (int i =0;i < jobs.length; i++) {
      // As with authorised users, the user name is on WorkUnitImpl, so this loop skips the cast.
      String userName = workUnitImpls[i].getUserName();
      result[i] = userName;
    }

    return result;
  }

  @Override
  public String[] getMATLABRelease(@NotNull Uuid[] jobs) throws RemoteException, MJSException {
    final String[] result = new String[jobs.length];
    final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(jobs);

    for (int i =0;i < jobs.length; i++) {
      Job job = (Job) workUnitImpls[i];
      String matlabRelease = job.getMATLABRelease();
      result[i] = matlabRelease;
    }

    return result;
  }

  @Override
  public boolean[] isRestartWorker(@NotNull Uuid[] jobs) throws RemoteException, MJSException {
    final boolean[] result = new boolean[jobs.length];
    final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(jobs);

    for (int i =0;i < jobs.length; i++) {
      Job job = (Job) workUnitImpls[i];
      // The restart flag is copied per job into a primitive boolean array.
      result[i] = job.isRestartWorker();
    }

    return result;
  }
}
