/*
 * Answers read-only queries about jobs and tasks by reading each requested work unit from database
 * storage and copying one attribute out of it. Every query takes an array of Uuids and returns an
 * array of the same length and order, so element i always describes workUnits[i]. Each element
 * triggers its own readWorkUnit call. Values fetched through different methods may therefore come
 * from different storage states. The storage reference is set once by the constructor and shared
 * by all methods. Only getWorkUnitInfo does more than copy: it also attaches the large data items
 * of each job or task.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.storage.DatabaseStorage;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.TaskInfo;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitInfo;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

import org.jetbrains.annotations.NotNull;

public abstract class GDSClientWorkUnitAccess implements ReadOnlyClientWorkUnitAccess {

    /**
     * Set once at construction and never replaced; every query reads through it.
     */
    private final DatabaseStorage fDatabaseStorage;

    public GDSClientWorkUnitAccess(final DatabaseStorage databaseStorage) {
        fDatabaseStorage = databaseStorage;
    }

    @Override
    public String[] getName(@NotNull final Uuid[] workUnits) throws RemoteException, MJSException {
        String[] names = new String[workUnits.length];
        for (int i = 0; i < workUnits.length; i++) {
            names[i] = fDatabaseStorage.readWorkUnit(workUnits[i]).getName();
        }
        return names;
    }

    @Override
    public WorkUnitInfo[] getWorkUnitInfoSmallItems(@NotNull final Uuid[] workUnits)
            throws RemoteException, MJSException {
        WorkUnitInfo[] workUnitInfo = new WorkUnitInfo[workUnits.length];
        for (int i = 0; i < workUnits.length; i++) {
            workUnitInfo[i] = fDatabaseStorage.readWorkUnit(workUnits[i]).getWorkUnitInfo();
        }
        return workUnitInfo;
    }

    @Override
    public WorkUnitInfo[] getWorkUnitInfo(@NotNull final Uuid[] workUnits) throws RemoteException, MJSException {
        WorkUnitInfo[] workUnitInfo = new WorkUnitInfo[workUnits.length];
        for (int i = 0; i < workUnits.length; i++) {
            // The implementation object is kept alongside its info because the large-data
            // accessors below take the job or task implementation, not the info.
            WorkUnitImpl wUnitImpl = fDatabaseStorage.readWorkUnit(workUnits[i]);
            workUnitInfo[i] = wUnitImpl.getWorkUnitInfo();

            // The branch is chosen on the info type, but the cast just below is on the
            // implementation. A JobInfo is therefore expected to come from a JobImpl, and a
            // TaskInfo from a TaskImpl; otherwise the cast throws ClassCastException.
            if (workUnitInfo[i] instanceof JobInfo) {
                JobInfo jobInfo = (JobInfo) workUnitInfo[i];
                JobImpl jobImpl = (JobImpl) wUnitImpl;

                // Jobs get three large items, each read through its own freshly created accessor:
                // job scope data, file dependency data and attached file paths.
                LargeData largeJobData = WorkUnitLargeDataAccessor
                        .getJobLargeData(jobImpl, WorkUnitLargeDataAccessor.createJobScopeDataAccessor());
                LargeData largeJobFileDepData = WorkUnitLargeDataAccessor
                        .getJobLargeData(jobImpl, WorkUnitLargeDataAccessor.createFileDepDataAccessor());
                LargeData largeJobAttachedFilePaths = WorkUnitLargeDataAccessor
                        .getJobLargeData(jobImpl, WorkUnitLargeDataAccessor.createAttachedFilePathDataAccessor());

                // All three reads finish before any setter runs, so a failing read leaves this
                // JobInfo without any of the new large-data fields.
                jobInfo.setJobScopeData(largeJobData);
                jobInfo.setFileDepData(largeJobFileDepData);
                jobInfo.setAttachedFilePaths(largeJobAttachedFilePaths);
            } else if (workUnitInfo[i] instanceof TaskInfo) {
                TaskInfo taskInfo = (TaskInfo) workUnitInfo[i];
                TaskImpl taskImpl = (TaskImpl) wUnitImpl;
                // Tasks get five large items: command window output, input, output, log output and
                // the function, each read through its own accessor.
                LargeData commandWindowOutput =
                        WorkUnitLargeDataAccessor.getTaskLargeData(taskImpl, WorkUnitLargeDataAccessor
                                .createCommandWindowOutputDataAccessor());
                LargeData inputData =
                        WorkUnitLargeDataAccessor.getTaskLargeData(taskImpl, WorkUnitLargeDataAccessor
                                .createInputDataAccessor());
                LargeData outputData =
                        WorkUnitLargeDataAccessor.getTaskLargeData(taskImpl, WorkUnitLargeDataAccessor
                                .createOutputDataAccessor());
                LargeData logOutputData =
                        WorkUnitLargeDataAccessor.getTaskLargeData(taskImpl, WorkUnitLargeDataAccessor
                                .createLogOutputDataAccessor());
                LargeData mlFunction =
                        WorkUnitLargeDataAccessor.getTaskLargeData(taskImpl, WorkUnitLargeDataAccessor
                                .createMLFunctionDataAccessor());
                taskInfo.setCommandWindowOutput(commandWindowOutput);
                taskInfo.setInputData(inputData);
                taskInfo.setOutputData(outputData);
                taskInfo.setLogOutput(logOutputData);
                taskInfo.setMLFunction(mlFunction);
            } else {
                // A work unit that is neither a job nor a task aborts the whole batch, including
                // elements already filled in earlier iterations.
                throw new IllegalArgumentException("Can only get large data items for jobInfo or taskInfo objects");
            }
        }
        return workUnitInfo;
    }

    @Override
    public long[] getTimeout(@NotNull final Uuid[] workUnits) throws RemoteException, MJSException {
        // A primitive array, so a missing value cannot be shown as null here.
        long[] timeout = new long[workUnits.length];
        for (int i = 0; i < workUnits.length; i++) {
            timeout[i] = fDatabaseStorage.readWorkUnit(workUnits[i]).getTimeout();
        }
        return timeout;
    }

    @Override
    public long[] getNum(@NotNull final Uuid[] workUnits) throws RemoteException, MJSException {
        long[] num = new long[workUnits.length];
        for (int i = 0; i < workUnits.length; i++) {
            num[i] = fDatabaseStorage.readWorkUnit(workUnits[i]).getNum();
        }
        return num;
    }

    @Override
    public int[] getState(@NotNull final Uuid[] workUnits) throws RemoteException, MJSException {
        int[] state = new int[workUnits.length];
        for (int i = 0; i < workUnits.length; i++) {
            state[i] = fDatabaseStorage.readWorkUnit(workUnits[i]).getState();
        }
        return state;
    }

    @Override
    public Date[] getCreateTime(@NotNull final Uuid[] workUnits) throws RemoteException, MJSException {
        Date[] createTime = new Date[workUnits.length];
        for (int i = 0; i < workUnits.length; i++) {
            createTime[i] = fDatabaseStorage.readWorkUnit(workUnits[i]).getCreateTime();
        }
        return createTime;
    }

    @Override
    public Date[] getStartTime(@NotNull final Uuid[] workUnits) throws RemoteException, MJSException {
        Date[] startTime = new Date[workUnits.length];
        for (int i = 0; i < workUnits.length; i++) {
            startTime[i] = fDatabaseStorage.readWorkUnit(workUnits[i]).getStartTime();
        }
        return startTime;
    }

    @Override
    public Date[] getFinishTime(@NotNull final Uuid[] workUnits) throws RemoteException, MJSException {
        Date[] finishTime = new Date[workUnits.length];
        for (int i = 0; i < workUnits.length; i++) {
            finishTime[i] = fDatabaseStorage.readWorkUnit(workUnits[i]).getFinishTime();
        }
        return finishTime;
    }

    @Override
    public long[] getRunningDuration(@NotNull final Uuid[] workUnits) throws RemoteException, MJSException {
        long[] runningDuration = new long[workUnits.length];
        for (int i = 0; i < workUnits.length; i++) {
            runningDuration[i] = fDatabaseStorage.readWorkUnit(workUnits[i]).getRunningDuration();
        }
        return runningDuration;
    }


}
