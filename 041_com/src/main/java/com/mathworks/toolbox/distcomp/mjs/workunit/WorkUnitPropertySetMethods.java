/*
 * Builds a fixed table of setter descriptors, each pairing a property name string from
 * WorkUnitPropertyName with a method reference that writes a value onto a WorkUnit, Job or Task.
 * Every descriptor is made by createSet, which looks up the name string and gives the descriptor
 * PropertyAccessLevel.OWNER. The two type parameters record the value type and the kind of work
 * unit a descriptor accepts, so the compiler rejects, for example, pairing a String[] setter with
 * a Long slot.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.pml.SimultaneousTasksJob;

public final class WorkUnitPropertySetMethods {

    /**
     * The private constructor stops instantiation; the class only holds constants.
     */
    private WorkUnitPropertySetMethods() {
    }

    /**
     * NAME and TIMEOUT are typed on WorkUnit and apply to any work unit. The descriptors below are
     * typed on Job or Task, which createSet's bound requires to be WorkUnit subtypes.
     */
    public static final PropertySetMethod<String, WorkUnit> NAME =
            createSet(WorkUnitPropertyName.NAME, WorkUnit::setName);

    public static final PropertySetMethod<Long, WorkUnit> TIMEOUT =
            createSet(WorkUnitPropertyName.TIMEOUT, WorkUnit::setTimeout);

    public static final PropertySetMethod<String, Job> API_TAG =
            createSet(WorkUnitPropertyName.API_TAG, Job::setApiTag);

    /**
     * The constant name and the property key differ here: ATTACHED_FILE_PATH is stored under
     * "AttachedFilePaths". Look descriptors up by key string, not by constant name.
     */
    public static final PropertySetMethod<TransferableData, Job> ATTACHED_FILE_PATH =
            createSet(WorkUnitPropertyName.ATTACHED_FILE_PATHS, Job::setAttachedFilePathsItem);

    /**
     * The constant is spelled AUTHORISED_USERS, but its key comes from AUTHORIZED_USERS, giving
     * "AuthorizedUsers".
     */
    public static final PropertySetMethod<String[], Job> AUTHORISED_USERS =
            createSet(WorkUnitPropertyName.AUTHORIZED_USERS, Job::setAuthorisedUsers);

    public static final PropertySetMethod<Boolean, Job> AUTO_ADD_CLIENT_PATH =
            createSet(WorkUnitPropertyName.AUTO_ADD_CLIENT_PATH, Job::setAutoAddClientPath);

    /**
     * This descriptor and AUTO_ATTACH_FILE_LIST_TASK share the key "DependentFiles" but target
     * different receiver types. The key alone therefore does not identify a single descriptor.
     */
    public static final PropertySetMethod<String[], Job> AUTO_ATTACH_FILE_LIST_JOB =
            createSet(WorkUnitPropertyName.DEPENDENT_FILES, Job::setAutoAttachedFileList);

    public static final PropertySetMethod<Boolean, Job> AUTO_ATTACH_FILES =
            createSet(WorkUnitPropertyName.AUTO_ATTACH_FILES, Job::setAutoAttachFiles);

    public static final PropertySetMethod<String[], Job> ENVIRONMENT_VARIABLE_NAMES =
            createSet(WorkUnitPropertyName.ENVIRONMENT_VARIABLES, Job::setEnvironmentVariableNames);

    /**
     * FILE_DEP_DATA writes under "AttachedFileData" and FILE_DEP_PATH_LIST under "AttachedFiles";
     * the constant names do not match the keys.
     */
    public static final PropertySetMethod<TransferableData, Job> FILE_DEP_DATA =
            createSet(WorkUnitPropertyName.ATTACHED_FILE_DATA, Job::setFileDepDataItem);

    public static final PropertySetMethod<String[], Job> FILE_DEP_PATH_LIST =
            createSet(WorkUnitPropertyName.ATTACHED_FILES, Job::setFileDepPathList);

    public static final PropertySetMethod<TransferableData, Job> JOB_SCOPE_DATA =
            createSet(WorkUnitPropertyName.JOB_DATA, Job::setJobScopeDataItem);

    public static final PropertySetMethod<TransferableData, Job> MATLAB_DRIVE_PATH_MAP =
            createSet(WorkUnitPropertyName.MATLAB_DRIVE_PATH_MAP, Job::setMATLABDrivePathMapItem);

    public static final PropertySetMethod<Integer, Job> MATLAB_EXECUTION_MODE =
            createSet(WorkUnitPropertyName.EXECUTION_MODE, Job::setMATLABExecutionMode);

    public static final PropertySetMethod<Integer, Job> MAX_WORKERS =
            createSet(WorkUnitPropertyName.MAX_NUM_WORKERS, Job::setMaxWorkers);

    public static final PropertySetMethod<Integer, Job> MIN_WORKERS =
            createSet(WorkUnitPropertyName.MIN_NUM_WORKERS, Job::setMinWorkers);

    public static final PropertySetMethod<Integer, Job> NUM_PATHS_TO_APPEND =
            createSet(WorkUnitPropertyName.NUM_PATHS_TO_APPEND, Job::setNumPathsToAppend);

    public static final PropertySetMethod<Integer, Job> NUM_THREADS =
            createSet(WorkUnitPropertyName.NUM_THREADS, Job::setNumThreads);

    public static final PropertySetMethod<String[], Job> PATH_LIST =
            createSet(WorkUnitPropertyName.ADDITIONAL_PATHS, Job::setPathList);

    public static final PropertySetMethod<byte[], Job> PRODUCT_LIST =
            createSet(WorkUnitPropertyName.PRODUCT_LIST, Job::setProductList);

    public static final PropertySetMethod<Boolean, Job> RESTART_WORKER =
            createSet(WorkUnitPropertyName.RESTART_WORKER, Job::setRestartWorker);

    public static final PropertySetMethod<String, Job> TAG =
            createSet(WorkUnitPropertyName.TAG, Job::setTag);

    public static final PropertySetMethod<String, Job> USER_NAME =
            createSet(WorkUnitPropertyName.USERNAME, Job::setUserName);

    /**
     * The lambda casts the Job to SimultaneousTasksJob when the setter is applied, not when it is
     * built. Applying PARALLEL_TAG or SPMD_ENABLED to a job of another class throws
     * ClassCastException at that point.
     */
    public static final PropertySetMethod<String, Job> PARALLEL_TAG =
            createSet(WorkUnitPropertyName.PARALLEL_TAG, (job, s) -> ((SimultaneousTasksJob) job).setParallelTag(s));

    public static final PropertySetMethod<Integer, Job> SPMD_ENABLED =
            createSet(WorkUnitPropertyName.SPMD_ENABLED, (job, integer) -> ((SimultaneousTasksJob) job).setSpmdEnabled(integer));

    public static final PropertySetMethod<String[], Task> AUTO_ATTACH_FILE_LIST_TASK =
            createSet(WorkUnitPropertyName.DEPENDENT_FILES, Task::setAutoAttachedFileList);

    public static final PropertySetMethod<Boolean, Task> CAPTURE_COMMAND_WINDOW_OUTPUT =
            createSet(WorkUnitPropertyName.CAPTURE_DIARY, Task::setCaptureCommandWindowOutput);

    public static final PropertySetMethod<TransferableData, Task> INPUT_DATA =
            createSet(WorkUnitPropertyName.INPUT_ARGUMENTS, Task::setInputData);

    public static final PropertySetMethod<Integer, Task> MAXIMUM_NUMBER_RETRIES =
            createSet(WorkUnitPropertyName.MAXIMUM_RETRIES, Task::setMaximumNumberOfRetries);

    public static final PropertySetMethod<TransferableData, Task> ML_FUNCTION =
            createSet(WorkUnitPropertyName.FUNCTION, Task::setMLFunction);

    public static final PropertySetMethod<String, Task> ML_FUNCTION_NAME =
            createSet(WorkUnitPropertyName.FUNCTION_NAME, Task::setMLFunctionName);

    public static final PropertySetMethod<Integer, Task> NUM_OUT_ARGS =
            createSet(WorkUnitPropertyName.NUM_OUTPUT_ARGUMENTS, Task::setNumOutArgs);

    public static final PropertySetMethod<ParallelPortInfo, Task> PARALLEL_PORT_INFO =
            createSet(WorkUnitPropertyName.PARALLEL_PORT_INFO, Task::setParallelPortInfo);

    public static final PropertySetMethod<PoolConnectionInfo, Task> POOL_CONNECTION_INFO =
            createSet(WorkUnitPropertyName.POOL_CONNECTION_INFO, Task::setPoolConnectionInfo);

    /**
     * T and W are inferred from the method reference passed in. Because static methods are usable
     * before static fields are set, the constants above can call this even though it is declared
     * after them.
     */
    private static <T, W extends WorkUnit> PropertySetMethod<T, W> createSet(final WorkUnitPropertyName property, final PropertySetMethod.ApplySet<T, W> setter) {
        return new PropertySetMethod<>(property.getPropertyName(), setter, PropertyAccessLevel.OWNER);
    }

}
