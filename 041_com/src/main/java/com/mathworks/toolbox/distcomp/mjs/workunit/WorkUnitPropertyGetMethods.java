/*
 * Defines a fixed table of property readers for work units, jobs and tasks, each pairing a public
 * property name with a getter reference and an access level. Every constant is built during class
 * initialization through createGet, which resolves the name from a WorkUnitPropertyName and uses
 * ANY as the access level unless OWNER is given. The type parameters tie each reader to the value
 * type it returns and to the work unit type it reads, so generic readers take any WorkUnit while
 * job and task readers need a Job or Task. Every reader whose getter ends in 2 is restricted to
 * OWNER; all others use ANY.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.pml.SimultaneousTasksJob;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.spf.StreamSerializable;
import com.mathworks.toolbox.distcomp.ui.jobmonitor.JobStatusData;

import java.util.Date;

import net.jini.id.Uuid;

public final class WorkUnitPropertyGetMethods {
    /**
     * Private constructor: the class only holds constants and cannot be instantiated from outside.
     */
    private WorkUnitPropertyGetMethods() {}

    // Generic Work Unit properties
    public static final PropertyGetMethod<String[], WorkUnit> AUTHORISED_USERS =
        createGet(WorkUnitPropertyName.AUTHORIZED_USERS,
            WorkUnit::getAuthorisedUsers);

    /**
     * Create, finish and start times each come in two forms, a Date reader and a String reader
     * backed by a separate string getter, published under different property names.
     */
    public static final PropertyGetMethod<Date, WorkUnit> CREATE_DATE_TIME =
        createGet(WorkUnitPropertyName.CREATE_DATE_TIME,
            WorkUnit::getCreateTime);

    public static final PropertyGetMethod<String, WorkUnit> CREATE_TIME =
        createGet(WorkUnitPropertyName.CREATE_TIME,
            WorkUnit::getCreateTimeString);

    public static final PropertyGetMethod<Date, WorkUnit> FINISH_DATE_TIME =
        createGet(WorkUnitPropertyName.FINISH_DATE_TIME,
            WorkUnit::getFinishTime);

    public static final PropertyGetMethod<String, WorkUnit> FINISH_TIME =
        createGet(WorkUnitPropertyName.FINISH_TIME,
            WorkUnit::getFinishTimeString);

    public static final PropertyGetMethod<String, WorkUnit> NAME =
        createGet(WorkUnitPropertyName.NAME,
            WorkUnit::getName);

    /**
     * Exposed under the ID property name although it reads getNum, a long that is boxed to Long.
     */
    public static final PropertyGetMethod<Long, WorkUnit> NUM =
        createGet(WorkUnitPropertyName.ID,
            WorkUnit::getNum);

    public static final PropertyGetMethod<Date, WorkUnit> START_DATE_TIME =
        createGet(WorkUnitPropertyName.START_DATE_TIME,
            WorkUnit::getStartTime);

    public static final PropertyGetMethod<String, WorkUnit> START_TIME =
        createGet(WorkUnitPropertyName.START_TIME,
            WorkUnit::getStartTimeString);

    /**
     * Published under STATE_ENUM and returns the raw int state boxed to Integer, not a name or
     * enum value.
     */
    public static final PropertyGetMethod<Integer, WorkUnit> STATE =
        createGet(WorkUnitPropertyName.STATE_ENUM,
            WorkUnit::getState);

    public static final PropertyGetMethod<Long, WorkUnit> TIMEOUT =
        createGet(WorkUnitPropertyName.TIMEOUT,
            WorkUnit::getTimeout);

    // Job properties
    public static final PropertyGetMethod<String, Job> API_TAG =
        createGet(WorkUnitPropertyName.API_TAG,
            Job::getApiTag);

    /**
     * Passes OWNER explicitly, which restricts this reader compared with the ANY level the
     * two-argument createGet supplies.
     */
    public static final PropertyGetMethod<StreamSerializable, Job> ATTACHED_FILE_PATH =
        createGet(WorkUnitPropertyName.ATTACHED_FILE_PATHS,
            Job::getAttachedFilePaths2,
            PropertyAccessLevel.OWNER);
    
    public static final PropertyGetMethod<Boolean, Job> AUTO_ADD_CLIENT_PATH =
        createGet(WorkUnitPropertyName.AUTO_ADD_CLIENT_PATH,
            Job::getAutoAddClientPath);

    /**
     * Shares the DEPENDENT_FILES property name with AUTO_ATTACH_FILE_LIST_TASK below; the two
     * differ only in the work unit type they read, Job here and Task there.
     */
    public static final PropertyGetMethod<String[], Job> AUTO_ATTACH_FILE_LIST_JOB =
        createGet(WorkUnitPropertyName.DEPENDENT_FILES,
            Job::getAutoAttachedFileList);

    public static final PropertyGetMethod<Boolean, Job> AUTO_ATTACH_FILES =
        createGet(WorkUnitPropertyName.AUTO_ATTACH_FILES,
            Job::getAutoAttachFiles);

    public static final PropertyGetMethod<String[], Job> ENVIRONMENT_VARIABLE_NAMES =
        createGet(WorkUnitPropertyName.ENVIRONMENT_VARIABLES,
            Job::getEnvironmentVariableNames);

    public static final PropertyGetMethod<StreamSerializable, Job> FILE_DEP_DATA =
        createGet(WorkUnitPropertyName.ATTACHED_FILE_DATA,
            Job::getFileDepData2,
            PropertyAccessLevel.OWNER);

    /**
     * Reads the path list under ATTACHED_FILES at ANY level, while ATTACHED_FILE_DATA above
     * returns the data through the OWNER-only getFileDepData2.
     */
    public static final PropertyGetMethod<String[], Job> FILE_DEP_PATH_LIST =
        createGet(WorkUnitPropertyName.ATTACHED_FILES,
            Job::getFileDepPathList);

    public static final PropertyGetMethod<StreamSerializable, Job> JOB_SCOPE_DATA =
        createGet(WorkUnitPropertyName.JOB_DATA,
            Job::getJobScopeData2,
            PropertyAccessLevel.OWNER);

    /**
     * Returns a JobStatusData object from the job monitor package rather than a primitive or
     * string.
     */
    public static final PropertyGetMethod<JobStatusData, Job> JOB_STATUS_DATA =
        createGet(WorkUnitPropertyName.JOB_STATUS_DATA,
            Job::getStatusData);

    public static final PropertyGetMethod<StreamSerializable, Job> MATLAB_DRIVE_PATH_MAP =
        createGet(WorkUnitPropertyName.MATLAB_DRIVE_PATH_MAP,
            Job::getMATLABDrivePathMap2,
            PropertyAccessLevel.OWNER);

    public static final PropertyGetMethod<Integer, Job> MATLAB_EXECUTION_MODE =
        createGet(WorkUnitPropertyName.EXECUTION_MODE,
            Job::getMATLABExecutionMode);

    public static final PropertyGetMethod<String, Job> MATLAB_RELEASE =
        createGet(WorkUnitPropertyName.MATLAB_RELEASE,
            Job::getMATLABRelease);

    public static final PropertyGetMethod<Integer, Job> MAX_WORKERS =
        createGet(WorkUnitPropertyName.MAX_NUM_WORKERS,
            Job::getMaxWorkers);

    public static final PropertyGetMethod<Integer, Job> MIN_WORKERS =
        createGet(WorkUnitPropertyName.MIN_NUM_WORKERS,
            Job::getMinWorkers);

    public static final PropertyGetMethod<Integer, Job> NUM_PATHS_TO_APPEND =
        createGet(WorkUnitPropertyName.NUM_PATHS_TO_APPEND,
            Job::getNumPathsToAppend);

    public static final PropertyGetMethod<Integer, Job> NUM_THREADS =
        createGet(WorkUnitPropertyName.NUM_THREADS,
            Job::getNumThreads);

    public static final PropertyGetMethod<String[], Job> PATH_LIST =
        createGet(WorkUnitPropertyName.ADDITIONAL_PATHS,
            Job::getPathList);

    /**
     * Product list comes back as raw bytes and is readable at ANY level.
     */
    public static final PropertyGetMethod<byte[], Job> PRODUCT_LIST =
        createGet(WorkUnitPropertyName.PRODUCT_LIST,
            Job::getProductList);

    public static final PropertyGetMethod<Boolean, Job> RESTART_WORKER =
        createGet(WorkUnitPropertyName.RESTART_WORKER,
            Job::isRestartWorker);

    public static final PropertyGetMethod<Long, Job> STORAGE_BYTES =
        createGet(WorkUnitPropertyName.STORAGE_BYTES,
            Job::getStorageBytes);

    /**
     * Submit time follows the same Date and String pairing as the generic create, start and finish
     * readers.
     */
    public static final PropertyGetMethod<Date, Job> SUBMIT_DATE_TIME =
        createGet(WorkUnitPropertyName.SUBMIT_DATE_TIME,
            Job::getSubmitTime);

    public static final PropertyGetMethod<String, Job> SUBMIT_TIME =
        createGet(WorkUnitPropertyName.SUBMIT_TIME,
            Job::getSubmitTimeString);

    public static final PropertyGetMethod<String, Job> TAG =
        createGet(WorkUnitPropertyName.TAG,
            Job::getTag);

    public static final PropertyGetMethod<TaskIDAndNum[], Job> TASKS =
        createGet(WorkUnitPropertyName.TASKS,
            Job::getTaskIDAndNums);

    /**
     * Typed for Job but uses the WorkUnit getter; this compiles because createGet bounds W by
     * WorkUnit, so Job is a WorkUnit subtype and inherits getUserName.
     */
    public static final PropertyGetMethod<String, Job> USER_NAME =
        createGet(WorkUnitPropertyName.USERNAME,
            WorkUnit::getUserName);

    /**
     * This and the next three readers cast the job to SimultaneousTasksJob, so applying them to
     * any other kind of Job throws ClassCastException at read time.
     */
    public static final PropertyGetMethod<Long, Job> LEADING_TASK_NUM =
        createGet(WorkUnitPropertyName.LEADING_TASK_NUM,
            job -> ((SimultaneousTasksJob)job).getLeadingTaskNum());

    public static final PropertyGetMethod<Integer, Job> NUM_LABS =
        createGet(WorkUnitPropertyName.NUM_LABS,
            job -> ((SimultaneousTasksJob)job).getNumLabs());

    public static final PropertyGetMethod<String, Job> PARALLEL_TAG =
        createGet(WorkUnitPropertyName.PARALLEL_TAG,
            job -> ((SimultaneousTasksJob)job).getParallelTag());
    
    public static final PropertyGetMethod<Integer, Job> SPMD_ENABLED =
        createGet(WorkUnitPropertyName.SPMD_ENABLED,
            job -> ((SimultaneousTasksJob)job).getSpmdEnabled());

    // Task properties
    public static final PropertyGetMethod<Integer, Task> ATTEMPTED_NUMBER_RETRIES =
        createGet(WorkUnitPropertyName.NUM_FAILURES,
            Task::getAttemptedNumberOfRetries);

    /**
     * Task counterpart of AUTO_ATTACH_FILE_LIST_JOB under the same DEPENDENT_FILES name; the Task
     * type parameter is what separates the two constants.
     */
    public static final PropertyGetMethod<String[], Task> AUTO_ATTACH_FILE_LIST_TASK =
            createGet(WorkUnitPropertyName.DEPENDENT_FILES,
                Task::getAutoAttachedFileList);

    /**
     * CAPTURE_DIARY names the capture flag, while DIARY below names the captured output itself,
     * which is readable only at OWNER level.
     */
    public static final PropertyGetMethod<Boolean, Task> CAPTURE_COMMAND_WINDOW_OUTPUT =
        createGet(WorkUnitPropertyName.CAPTURE_DIARY,
            Task::isCaptureCommandWindowOutput);

    public static final PropertyGetMethod<StreamSerializable, Task> COMMAND_WINDOW_OUTPUT =
        createGet(WorkUnitPropertyName.DIARY,
            Task::getCommandWindowOutput2,
            PropertyAccessLevel.OWNER);

    /**
     * Error identifier, message and struct are each readable at ANY level; only the struct is
     * returned as raw bytes.
     */
    public static final PropertyGetMethod<String, Task> ERROR_IDENTIFIER =
        createGet(WorkUnitPropertyName.ERROR_IDENTIFIER,
            Task::getErrorIdentifier);

    public static final PropertyGetMethod<String, Task> ERROR_MESSAGE =
        createGet(WorkUnitPropertyName.ERROR_MESSAGE,
            Task::getErrorMessage);

    public static final PropertyGetMethod<byte[], Task> ERROR_STRUCT =
        createGet(WorkUnitPropertyName.ERROR_STRUCT,
            Task::getErrorStruct);

    /**
     * Returns an array rather than a StreamSerializable, yet follows the same OWNER rule as the
     * other getters ending in 2.
     */
    public static final PropertyGetMethod<FailedTaskAttemptInfo[], Task> FAILED_TASK_ATTEMPT_INFO =
        createGet(WorkUnitPropertyName.FAILURE_INFO,
            Task::getFailedAttemptInformation2,
            PropertyAccessLevel.OWNER);

    public static final PropertyGetMethod<StreamSerializable, Task> INPUT_DATA =
        createGet(WorkUnitPropertyName.INPUT_ARGUMENTS,
            Task::getInputData2,
            PropertyAccessLevel.OWNER);

    /**
     * Reads the job identifier stored on the task as a Jini Uuid.
     */
    public static final PropertyGetMethod<Uuid, Task> JOB_ID =
        createGet(WorkUnitPropertyName.JOB_ID,
            Task::getJobID);

    public static final PropertyGetMethod<Integer, Task> MAXIMUM_NUMBER_RETRIES =
        createGet(WorkUnitPropertyName.MAXIMUM_RETRIES,
            Task::getMaximumNumberOfRetries);

    public static final PropertyGetMethod<StreamSerializable, Task> ML_FUNCTION =
        createGet(WorkUnitPropertyName.FUNCTION,
            Task::getMLFunction2,
            PropertyAccessLevel.OWNER);

    public static final PropertyGetMethod<String, Task> ML_FUNCTION_NAME =
        createGet(WorkUnitPropertyName.FUNCTION_NAME,
            Task::getMLFunctionName);

    public static final PropertyGetMethod<Integer, Task> NUM_OUT_ARGS =
        createGet(WorkUnitPropertyName.NUM_OUTPUT_ARGUMENTS,
            Task::getNumOutArgs);

    public static final PropertyGetMethod<StreamSerializable, Task> OUTPUT_DATA =
        createGet(WorkUnitPropertyName.OUTPUT_ARGUMENTS,
            Task::getOutputData2,
            PropertyAccessLevel.OWNER);

    /**
     * Parallel port and pool connection details are both readable at ANY level, since neither
     * passes an explicit access level.
     */
    public static final PropertyGetMethod<ParallelPortInfo, Task> PARALLEL_PORT_INFO =
        createGet(WorkUnitPropertyName.PARALLEL_PORT_INFO,
            Task::getParallelPortInfo);

    public static final PropertyGetMethod<PoolConnectionInfo, Task> POOL_CONNECTION_INFO =
        createGet(WorkUnitPropertyName.POOL_CONNECTION_INFO,
            Task::getPoolConnectionInfo);

    public static final PropertyGetMethod<StreamSerializable, Task> WARNINGS =
        createGet(WorkUnitPropertyName.WARNINGS,
            Task::getWarnings2,
            PropertyAccessLevel.OWNER);

    /**
     * Last entry in the table; like most task readers it relies on the ANY default from the
     * two-argument overload.
     */
    public static final PropertyGetMethod<WorkerProperties, Task> WORKER_PROPERTIES =
        createGet(WorkUnitPropertyName.WORKER_PROPERTIES,
            Task::getWorkerProperties);

    /**
     * Overload for the common case: delegates to the three-argument form with
     * PropertyAccessLevel.ANY, so any reader declared without a level gets ANY.
     */
    private static <T, W extends WorkUnit> PropertyGetMethod<T, W> createGet(
        final WorkUnitPropertyName name, final PropertyGetMethod.ApplyGet<T, W> get) {
        return createGet(name, get, PropertyAccessLevel.ANY);
    }

    private static <T, W extends WorkUnit> PropertyGetMethod<T, W> createGet(
        final WorkUnitPropertyName name, final PropertyGetMethod.ApplyGet<T, W> get,
        final PropertyAccessLevel accessLevel) {
        // Converts the enum constant to its property name string here, so each PropertyGetMethod
        // holds the string, the getter and the level together; the generic types are inferred from
        // the declaring constant.
        return new PropertyGetMethod<>(name.getPropertyName(), get, accessLevel);
    }


}
