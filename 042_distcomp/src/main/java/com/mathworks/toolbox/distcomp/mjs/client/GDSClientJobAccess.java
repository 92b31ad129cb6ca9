/*
 * Answers client queries for job properties by reading each job from database storage and pulling
 * out one property per call. Every public method takes an array of job IDs, reads each one through
 * readWorkUnit, casts it to JobImpl and stores the property at the same index, so result[i]
 * belongs to ids[i]. Large payloads such as file dependencies, job-scope data and attached file
 * paths go through WorkUnitLargeDataAccessor with a new accessor for each element; plain
 * properties come straight from the JobImpl getter. The only state shared between calls is the
 * storage handle, and each property request reads every listed job from storage again.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.storage.DatabaseStorage;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

import org.jetbrains.annotations.NotNull;

/**
 * The class to use when accessing properties of a distributed job from the client.
 */
public class GDSClientJobAccess extends GDSClientWorkUnitAccess implements ReadOnlyClientJobAccess
{

    /**
     * Storage handle kept here as well as being passed to the superclass; every getter in this
     * class reads jobs through it.
     */
    private DatabaseStorage fDatabaseStorage;

    public GDSClientJobAccess(DatabaseStorage databaseStorage)
    {
        super(databaseStorage);
        fDatabaseStorage = databaseStorage;
    }

    @Override
    public LargeData[] getFileDepData(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        // The result is sized to the ID array, so an empty array returns an empty result without
        // touching storage. A work unit that is not a JobImpl fails the cast with
        // ClassCastException, and an exception from any read ends the whole batch with no partial
        // result.
        LargeData[] result = new LargeData[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = WorkUnitLargeDataAccessor.getJobLargeData(
                    (JobImpl)fDatabaseStorage.readWorkUnit(ids[i]),
                    WorkUnitLargeDataAccessor.createFileDepDataAccessor()
            );
        return result;
    }

    @Override
    public LargeData[] getJobScopeData(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        // Same read-and-extract loop as getFileDepData, but the accessor selects the job-scope
        // data of each job.
        LargeData[] result = new LargeData[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = WorkUnitLargeDataAccessor.getJobLargeData(
                    (JobImpl)fDatabaseStorage.readWorkUnit(ids[i]),
                    WorkUnitLargeDataAccessor.createJobScopeDataAccessor()
            );
        return result;
    }

    @Override
    public LargeData[] getAttachedFilePaths(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        // Attached file paths come back as LargeData per job rather than as strings, using the
        // attached-file-path accessor.
        LargeData[] result = new LargeData[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = WorkUnitLargeDataAccessor.getJobLargeData(
                    (JobImpl)fDatabaseStorage.readWorkUnit(ids[i]),
                    WorkUnitLargeDataAccessor.createAttachedFilePathDataAccessor()
            );
        return result;
    }

    @Override
    public String[][] getAuthorisedUsers(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        // The outer array is created with unset rows; the loop then sets row i to whatever string
        // array job i returns, so two IDs give a two-row result whose row lengths depend on each
        // job.
        String[][] result = new String[ids.length][];
        for(int i=0; i<ids.length; i++)
            result[i] = ((JobImpl)fDatabaseStorage.readWorkUnit(ids[i])).getAuthorisedUsers();
        return result;
    }

    @Override
    public boolean[] getAutoAttachFiles(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        // Primitive result arrays start at false, but every slot is overwritten by the loop, so
        // none keeps the default.
        boolean[] result = new boolean[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = ((JobImpl)fDatabaseStorage.readWorkUnit(ids[i])).getAutoAttachFiles();
        return result;
    }

    @Override
    public String[][] getFileDepPathList(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        String[][] result = new String[ids.length][];
        for(int i=0; i<ids.length; i++)
            result[i] = ((JobImpl)fDatabaseStorage.readWorkUnit(ids[i])).getFileDepPathList();
        return result;
    }

    @Override
    public String[][] getAutoAttachedFileList(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        String[][] result = new String[ids.length][];
        for(int i=0; i<ids.length; i++)
            result[i] = ((JobImpl)fDatabaseStorage.readWorkUnit(ids[i])).getAutoAttachedFileList();
        return result;
    }

    @Override
    public int[] getMATLABExecutionMode(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        // The execution mode is copied as the int the job stores; this class does not interpret
        // it.
        int[] result = new int[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = ((JobImpl)fDatabaseStorage.readWorkUnit(ids[i])).getMATLABExecutionMode();
        return result;
    }

    @Override
    public int[] getMaxWorkers(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        // Maximum and minimum worker counts are read in separate calls, so asking for both reads
        // each job from storage twice.
        int[] result = new int[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = ((JobImpl)fDatabaseStorage.readWorkUnit(ids[i])).getMaxWorkers();
        return result;
    }

    @Override
    public int[] getMinWorkers(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        int[] result = new int[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = ((JobImpl)fDatabaseStorage.readWorkUnit(ids[i])).getMinWorkers();
        return result;
    }

    @Override
    public String[][] getPathList(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        String[][] result = new String[ids.length][];
        for(int i=0; i<ids.length; i++)
            result[i] = ((JobImpl)fDatabaseStorage.readWorkUnit(ids[i])).getPathList();
        return result;
    }

    @Override
    public byte[][] getProductList(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        // Product list is passed through as raw bytes per job without decoding.
        byte[][] result = new byte[ids.length][];
        for(int i=0; i<ids.length; i++)
            result[i] = ((JobImpl)fDatabaseStorage.readWorkUnit(ids[i])).getProductList();
        return result;
    }

    @Override
    public Date[] getSubmitTime(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        // Submit time is copied as the Date object the job returns.
        Date[] result = new Date[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = ((JobImpl)fDatabaseStorage.readWorkUnit(ids[i])).getSubmitTime();
        return result;
    }

    @Override
    public String[] getTag(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        String[] result = new String[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = ((JobImpl)fDatabaseStorage.readWorkUnit(ids[i])).getTag();
        return result;
    }

    @Override
    public String[] getApiTag(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        String[] result = new String[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = ((JobImpl)fDatabaseStorage.readWorkUnit(ids[i])).getApiTag();
        return result;
    }

    @Override
    public Uuid[][] getTasks(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        // Returns the task IDs held by each job, one row per job ID.
        Uuid[][] result = new Uuid[ids.length][];
        for(int i=0; i<ids.length; i++)
            result[i] = ((JobImpl)fDatabaseStorage.readWorkUnit(ids[i])).getTasks();
        return result;
    }

    @Override
    public Uuid[][][] getTasks(@NotNull Uuid[] jobIds, int[][] ranges) throws RemoteException, MJSException
    {
        // ranges is indexed in step with jobIds, so ranges[i] selects the tasks of jobIds[i]; if
        // ranges has fewer entries than jobIds the loop throws ArrayIndexOutOfBoundsException.
        // Each job contributes a two-level array of task IDs for its range, giving a three-level
        // result overall.
        Uuid[][][] result = new Uuid[jobIds.length][][];
        for(int i=0; i<jobIds.length; i++)
            result[i] = ((JobImpl)fDatabaseStorage.readWorkUnit(jobIds[i])).getTasks(ranges[i]);
        return result;
    }

    @Override
    public String[] getUserName(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        String[] result = new String[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = ((JobImpl)fDatabaseStorage.readWorkUnit(ids[i])).getUserName();
        return result;
    }

    @Override
    public boolean[] isRestartWorker(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        // One flag per job, read from its isRestartWorker getter in the same order as ids.
        boolean[] result = new boolean[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = ((JobImpl)fDatabaseStorage.readWorkUnit(ids[i])).isRestartWorker();
        return result;
    }
}
