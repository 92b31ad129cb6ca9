/*
 * Maps each work-unit property constant to the exact string used as its external property name,
 * and getPropertyName returns that string. The enum has no access modifier, so only code in this
 * package, such as the setter table, can refer to it directly. Each constant's string is fixed
 * when the constant is constructed and never changes.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

/**
 * Class containing WorkUnit property names
 */
enum WorkUnitPropertyName {

    ADDITIONAL_PATHS("AdditionalPaths"),
    API_TAG("ApiTag"),
    ATTACHED_FILE_DATA("AttachedFileData"),
    ATTACHED_FILE_PATHS("AttachedFilePaths"),
    ATTACHED_FILES("AttachedFiles"),
    AUTHORIZED_USERS("AuthorizedUsers"),
    AUTO_ADD_CLIENT_PATH("AutoAddClientPath"),
    AUTO_ATTACH_FILES("AutoAttachFiles"),
    CAPTURE_DIARY("CaptureDiary"),
    CREATE_DATE_TIME("CreateDateTime"),
    CREATE_TIME("CreateTime"),
    DEPENDENT_FILES("DependentFiles"),
    DIARY("Diary"),
    ENVIRONMENT_VARIABLES("EnvironmentVariables"),
    ERROR_IDENTIFIER("ErrorIdentifier"),
    ERROR_MESSAGE("ErrorMessage"),
    ERROR_STRUCT("ErrorStruct"),
    EXECUTION_MODE("ExecutionMode"),
    FAILURE_INFO("FailureInfo"),
    FINISH_DATE_TIME("FinishDateTime"),
    FINISH_TIME("FinishTime"),
    FUNCTION("Function"),
    FUNCTION_NAME("FunctionName"),
    ID("ID"),
    INPUT_ARGUMENTS("InputArguments"),
    JOB_ID("JobID"),
    JOB_DATA("JobData"),
    JOB_STATUS_DATA("JobStatusData"),
    LEADING_TASK_NUM("LeadingTaskNum"),
    MATLAB_DRIVE_PATH_MAP("MATLABDrivePathMap"),
    MATLAB_RELEASE("MATLABRelease"),
    MAX_NUM_WORKERS("MaxNumWorkers"),
    MAXIMUM_RETRIES("MaximumRetries"),
    MIN_NUM_WORKERS("MinNumWorkers"),
    NAME("Name"),
    NUM_FAILURES("NumFailures"),
    NUM_LABS("NumLabs"),
    NUM_OUTPUT_ARGUMENTS("NumOutputArguments"),
    NUM_PATHS_TO_APPEND("NumPathsToAppend"),
    NUM_THREADS("NumThreads"),
    OUTPUT_ARGUMENTS("OutputArguments"),
    PARALLEL_PORT_INFO("ParallelPortInfo"),
    PARALLEL_TAG("ParallelTag"),
    POOL_CONNECTION_INFO("PoolConnectionInfo"),
    PRODUCT_LIST("ProductList"),
    RESTART_WORKER("RestartWorker"),
    SPMD_ENABLED("SpmdEnabled"),
    START_DATE_TIME("StartDateTime"),
    START_TIME("StartTime"),
    STATE_ENUM("StateEnum"),
    STORAGE_BYTES("StorageBytes"),
    SUBMIT_DATE_TIME("SubmitDateTime"),
    SUBMIT_TIME("SubmitTime"),
    TAG("Tag"),
    TASKS("Tasks"),
    TIMEOUT("Timeout"),
    USERNAME("Username"),
    WARNINGS("Warnings"),
    WORKER_PROPERTIES("WorkerProperties"),
    /**
     * The trailing comma before this semicolon lets a constant be appended at the end of the list
     * without editing the previous line.
     */
    ;

    private final String fPropertyName;

    /**
     * Enum constructors are implicitly private, so the name string is supplied only by the
     * constant declarations above.
     */
    WorkUnitPropertyName(final String propertyName) {
        fPropertyName = propertyName;
    }

    /**
     * Return the property name
     * @return A String for use as a property name
     */
    public String getPropertyName() {
        // The string does not always follow from the constant's name by case conversion. For
        // example, MATLAB_DRIVE_PATH_MAP gives "MATLABDrivePathMap" and JOB_ID gives "JobID", so
        // callers must use this method rather than name().
        return fPropertyName;
    }
}
