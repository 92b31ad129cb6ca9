/*
 * Base for the client-side read-only access classes. It implements the property queries shared by
 * jobs and tasks on top of DatabaseStorage. Each method passes the whole ID array to readWorkUnit
 * once and copies one value from each returned WorkUnitImpl into a result array indexed like the
 * input. These loops run to uuids.length, so storage must return one work unit per ID, in the same
 * order. getWorkUnitInfo is the heavy variant: beyond what getWorkUnitInfoSmallItems returns, it
 * reads the large-data items of each job or task and attaches them to the info object.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitInfo;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

import org.jetbrains.annotations.NotNull;

public abstract class GDSClientWorkUnitAccess implements ReadOnlyClientWorkUnitAccess {

    /**
     * Private and final, so subclasses that need storage keep their own reference to the same
     * object.
     */
    private final DatabaseStorage fDatabaseStorage;

    public GDSClientWorkUnitAccess(DatabaseStorage storage) {
        fDatabaseStorage = storage;
    }

    @Override
    public String[] getName(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        String[] data = new String[uuids.length];
        WorkUnitImpl[] taskImpls =  fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < uuids.length; i++) {
            // Works for jobs and tasks alike, because only the common WorkUnitImpl type is used
            // here.
            data[i] = taskImpls[i].getName();
        }
        return data;
    }

    @Override
    public WorkUnitInfo[] getWorkUnitInfoSmallItems(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        // Returns the info objects as the work units build them, without fetching any large-data
        // items; use getWorkUnitInfo when those are needed.
        WorkUnitInfo[] data = new WorkUnitInfo[uuids.length];
        WorkUnitImpl[] taskImpls =  fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < uuids.length; i++) {
            data[i] = taskImpls[i].getWorkUnitInfo();
        }
        return data;
    }

    @Override
    public WorkUnitInfo[] getWorkUnitInfo(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        WorkUnitInfo[] data = new WorkUnitInfo[uuids.length];
        WorkUnitImpl[] taskImpls =  fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < uuids.length; i++) {
            WorkUnitImpl taskImpl = taskImpls[i];
            // The setters below change data[i] in place, so the large data ends up on the very
            // object that getWorkUnitInfo returned.
            data[i] = taskImpls[i].getWorkUnitInfo();

              // setup largeData objects.
            if (data[i] instanceof JobInfo) {

                JobInfo jInfo = (JobInfo) data[i];
                // job scope data
                final LargeData jobScope = WorkUnitLargeDataAccessor.getJobLargeData((JobImpl) taskImpl, WorkUnitLargeDataAccessor.createJobScopeDataAccessor());
                
                // file dependency data
                final LargeData pubJobScope = WorkUnitLargeDataAccessor.getJobLargeData((JobImpl) taskImpl, WorkUnitLargeDataAccessor.createFileDepDataAccessor());
                
                // attached file paths
                final LargeData attachedFilePaths = WorkUnitLargeDataAccessor.getJobLargeData((JobImpl) taskImpl, WorkUnitLargeDataAccessor.createAttachedFilePathDataAccessor());
                
                // The three items are set only after all reads succeed, so a read that throws
                // leaves this info object without any of them.
                jInfo.setJobScopeData(jobScope);
                jInfo.setFileDepData(pubJobScope);
                jInfo.setAttachedFilePaths(attachedFilePaths);
                
            } else if (data[i] instanceof TaskInfo) {
                
                TaskInfo tInfo = (TaskInfo) data[i];
                
                // pre-read the largeData objects of the task.
                final LargeData commandWindowData = WorkUnitLargeDataAccessor.getTaskLargeData((TaskImpl) taskImpl, WorkUnitLargeDataAccessor.createCommandWindowOutputDataAccessor());
                final LargeData inputData = WorkUnitLargeDataAccessor.getTaskLargeData((TaskImpl) taskImpl, WorkUnitLargeDataAccessor.createInputDataAccessor());
                final LargeData outputData = WorkUnitLargeDataAccessor.getTaskLargeData((TaskImpl) taskImpl, WorkUnitLargeDataAccessor.createOutputDataAccessor());
                // The log is fetched here as LargeData, whereas GDSClientTaskAccess.getLogOutput
                // decodes the raw log bytes into a String.
                final LargeData pmodeLogData = WorkUnitLargeDataAccessor.getTaskLargeData((TaskImpl) taskImpl, WorkUnitLargeDataAccessor.createLogOutputDataAccessor());
                final LargeData mlFunction = WorkUnitLargeDataAccessor.getTaskLargeData((TaskImpl) taskImpl, WorkUnitLargeDataAccessor.createMLFunctionDataAccessor() );
                        
                // As in the job branch, nothing is set until all five reads have succeeded.
                tInfo.setCommandWindowOutput(commandWindowData);
                tInfo.setInputData(inputData);
                tInfo.setOutputData(outputData);
                tInfo.setLogOutput(pmodeLogData);
                tInfo.setMLFunction(mlFunction);

            } else {
                // Thrown inside the loop, so one unsupported work unit aborts the whole batch, and
                // nothing is returned even for the IDs already processed.
                throw new IllegalArgumentException("Can only get large data items for jobInfo or taskInfo objects");
            }
        }
        return data;
    }

    @Override
    public long[] getTimeout(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        long[] data = new long[uuids.length];
        WorkUnitImpl[] taskImpls =  fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < uuids.length; i++) {
            // The timeout is copied as the raw long value, with no unit conversion here.
            data[i] = taskImpls[i].getTimeout();
        }
        return data;
    }

    @Override
    public long[] getNum(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
         long[] data = new long[uuids.length];
        WorkUnitImpl[] taskImpls =  fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < uuids.length; i++) {
            data[i] = taskImpls[i].getNum();
        }
        return data;
    }

    @Override
    public int[] getState(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        int[] data = new int[uuids.length];
        WorkUnitImpl[] taskImpls =  fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < uuids.length; i++) {
            data[i] = taskImpls[i].getState();
        }
        return data;
    }

    @Override
    public Date[] getCreateTime(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        Date[] data = new Date[uuids.length];
        WorkUnitImpl[] taskImpls =  fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < uuids.length; i++) {
            // The Date objects come straight from the work units, and no copy is made in this
            // method.
            data[i] = taskImpls[i].getCreateTime();
        }
        return data;
    }

    @Override
    public Date[] getStartTime(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        Date[] data = new Date[uuids.length];
        WorkUnitImpl[] taskImpls =  fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < uuids.length; i++) {
            data[i] = taskImpls[i].getStartTime();
        }
        return data;
    }

    @Override
    public Date[] getFinishTime(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        Date[] data = new Date[uuids.length];
        WorkUnitImpl[] taskImpls =  fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < uuids.length; i++) {
            data[i] = taskImpls[i].getFinishTime();
        }
        return data;
    }

    @Override
    public long[] getRunningDuration(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        long[] data = new long[uuids.length];
        WorkUnitImpl[] taskImpls =  fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < uuids.length; i++) {
            // The duration is passed through as the work unit reports it; nothing here derives it
            // from the start and finish times.
            data[i] = taskImpls[i].getRunningDuration();
        }
        return data;
    }

    
}
