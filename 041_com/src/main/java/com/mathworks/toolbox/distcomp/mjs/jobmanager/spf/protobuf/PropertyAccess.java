/*
 * Builds, once per class load, string-keyed lookup tables that turn a property name into a factory
 * for a protobuf-backed property getter or setter, for four kinds of target: work units, jobs,
 * tasks and the cluster. Each get entry pairs a protobuf message prototype with a get method and a
 * Java-to-proto converter, and each set entry pairs a set method with a proto-to-Java converter
 * and registers the message prototype with AnyUnpacker. Lookups for jobs and tasks check their own
 * table first and then fall back to the shared work-unit table, while cluster lookups have no
 * fallback. The tables are only written inside init and only read afterwards.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf;

import com.google.protobuf.Message;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerGetMethods;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerService;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerSetMethods;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.StreamSerializableSink;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.TransferableDataSource;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.AuthorisationLevelConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.ByteArrayConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.DateConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.FailedTaskAttemptInfoArrayConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.IntArrayConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.JavaToProtoConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.JavaToProtoConverterFactory;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.JiniUuidConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.JobIDAndMLTypeConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.JobStatusDataConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.MpiOptionConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.NoopConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.ParallelPortInfoConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.PoolConnectionInfoConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.ProtoToJavaConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.ProtoToJavaConverterFactory;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.StreamSerializableDataConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.StringArrayConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.StringConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.TaskIDAndNumArrayConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.TransferableDataConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.WorkerPoolPropertiesConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.WorkerPoolSummaryConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.WorkerPropertiesArrayConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.WorkerPropertiesConverter;
import com.mathworks.toolbox.distcomp.mjs.workunit.Job;
import com.mathworks.toolbox.distcomp.mjs.workunit.PropertyGetMethod;
import com.mathworks.toolbox.distcomp.mjs.workunit.PropertySet;
import com.mathworks.toolbox.distcomp.mjs.workunit.PropertySetMethod;
import com.mathworks.toolbox.distcomp.mjs.workunit.Task;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnit;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitPropertyGetMethods;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitPropertySetMethods;
import com.mathworks.toolbox.distcomp.proto.Properties;
import com.mathworks.toolbox.distcomp.util.protobuf.AnyUnpacker;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This type holds maps of all utility and fields for mapping worker/task property get/set
 * methods between their MJS and proto serializable implementations.
 */
final class PropertyAccess {
    /**
     * Private so the class cannot be instantiated; all state is static and reached through the
     * package-private static create methods.
     */
    private PropertyAccess() {
    }

    /**
     * Get entries shared by jobs and tasks; createJobGet and createTaskGet consult this table only
     * after their own table misses, so a name here must not also be registered in JOB_GET_MAP or
     * TASK_GET_MAP unless it is meant to shadow this entry.
     */
    private static final ProtobufPropertyGetFactoryMap<WorkUnit> WORK_UNIT_GET_MAP =
            new ProtobufPropertyGetFactoryMap<WorkUnit>();
    /**
     * Job-only and task-only get entries, checked before WORK_UNIT_GET_MAP by createJobGet and
     * createTaskGet respectively.
     */
    private static final ProtobufPropertyGetFactoryMap<Job> JOB_GET_MAP =
            new ProtobufPropertyGetFactoryMap<Job>();
    private static final ProtobufPropertyGetFactoryMap<Task> TASK_GET_MAP =
            new ProtobufPropertyGetFactoryMap<Task>();
    /**
     * Get entries for the cluster itself, keyed by JobManagerGetMethods property names; unlike the
     * job and task tables there is nothing to fall back to, so every readable cluster property
     * must be registered here.
     */
    private static final ProtobufPropertyGetFactoryMap<JobManagerService.Access> CLUSTER_GET_MAP =
            new ProtobufPropertyGetFactoryMap<JobManagerService.Access>();

    /**
     * Set counterparts of the four get tables, used the same way: job and task lookups fall back
     * to WORK_UNIT_SET_MAP, cluster lookups do not. A property present in a get table but absent
     * here cannot be written through these factories.
     */
    private static final ProtobufPropertySetFactoryMap<WorkUnit> WORK_UNIT_SET_MAP =
            new ProtobufPropertySetFactoryMap<WorkUnit>();
    private static final ProtobufPropertySetFactoryMap<Job> JOB_SET_MAP =
            new ProtobufPropertySetFactoryMap<Job>();
    private static final ProtobufPropertySetFactoryMap<Task> TASK_SET_MAP =
            new ProtobufPropertySetFactoryMap<Task>();
    private static final ProtobufPropertySetFactoryMap<JobManagerService.Access> CLUSTER_SET_MAP =
            new ProtobufPropertySetFactoryMap<JobManagerService.Access>();

    /**
     * Guards the body of init so the tables are filled exactly once; a second fill would trip the
     * duplicate-name asserts in put, or silently replace entries when assertions are off.
     */
    private static final AtomicBoolean INIT_LATCH = new AtomicBoolean(false);

    static {
        // Static initializers run in textual order, so this block must stay below every table
        // field and INIT_LATCH; moved above them, init would see null fields and fail with a
        // NullPointerException during class initialization.
        init();
    }

    /**
     * Fills all eight tables. Any outside call to init first triggers class initialization, which
     * has already run this method from the static block, so such a call only hits the latch and
     * returns. Each put chooses one of three overloads: no converter means a NoopConverter (the
     * Java value is passed through unchanged), a converter instance is shared by every factory
     * result, and a factory (here always a constructor reference) builds a new converter from the
     * argument given to the factory.
     */
    static void init() {
        // Only allow this to be invoked once.
        if (INIT_LATCH.getAndSet(true)) {
            // getAndSet makes the check-and-mark atomic, so even concurrent callers cannot both
            // get past this point.
            return;
        }
        // A Java-side property is paired with the protobuf wrapper message that carries it, for
        // example a date-time value travels in a LongGetSet via DateConverter while the matching
        // *_TIME property travels in a StringGetSet via StringConverter.
        WORK_UNIT_GET_MAP.put(Properties.StringArrayGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.AUTHORISED_USERS, new StringArrayConverter());
        WORK_UNIT_GET_MAP.put(Properties.LongGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.CREATE_DATE_TIME, new DateConverter());
        WORK_UNIT_GET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.CREATE_TIME, new StringConverter());
        WORK_UNIT_GET_MAP.put(Properties.LongGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.FINISH_DATE_TIME, new DateConverter());
        WORK_UNIT_GET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.FINISH_TIME, new StringConverter());
        WORK_UNIT_GET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.NAME, new StringConverter());
        // No converter is given, so the NoopConverter overload is used and the value returned by
        // the get method must already be the type the LongGetSet payload expects; the same applies
        // to every two-argument put below.
        WORK_UNIT_GET_MAP.put(Properties.LongGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.NUM);
        WORK_UNIT_GET_MAP.put(Properties.LongGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.START_DATE_TIME, new DateConverter());
        WORK_UNIT_GET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.START_TIME, new StringConverter());
        WORK_UNIT_GET_MAP.put(Properties.IntGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.STATE);
        WORK_UNIT_GET_MAP.put(Properties.LongGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.TIMEOUT);

        // Job-only get entries; names not found here are resolved by createJobGet through
        // WORK_UNIT_GET_MAP, which is how a job exposes NAME, STATE, TIMEOUT and the other shared
        // properties.
        JOB_GET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.API_TAG, new StringConverter());
        // A constructor reference rather than an instance, so the factory overload is chosen and
        // each created get receives its own StreamSerializableDataConverter built from the sink
        // passed to createJobGet, instead of one shared converter.
        JOB_GET_MAP.put(Properties.StreamingDataGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.ATTACHED_FILE_PATH, StreamSerializableDataConverter::new);
        JOB_GET_MAP.put(Properties.BoolGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.AUTO_ADD_CLIENT_PATH);
        JOB_GET_MAP.put(Properties.StringArrayGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.AUTO_ATTACH_FILE_LIST_JOB, new StringArrayConverter());
        JOB_GET_MAP.put(Properties.BoolGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.AUTO_ATTACH_FILES);
        JOB_GET_MAP.put(Properties.StringArrayGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.ENVIRONMENT_VARIABLE_NAMES, new StringArrayConverter());
        JOB_GET_MAP.put(Properties.StreamingDataGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.FILE_DEP_DATA, StreamSerializableDataConverter::new);
        JOB_GET_MAP.put(Properties.StringArrayGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.FILE_DEP_PATH_LIST, new StringArrayConverter());
        JOB_GET_MAP.put(Properties.StreamingDataGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.JOB_SCOPE_DATA, StreamSerializableDataConverter::new);
        JOB_GET_MAP.put(Properties.JobStatusDataGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.JOB_STATUS_DATA, new JobStatusDataConverter());
        JOB_GET_MAP.put(Properties.StreamingDataGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.MATLAB_DRIVE_PATH_MAP, StreamSerializableDataConverter::new);
        JOB_GET_MAP.put(Properties.IntGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.MATLAB_EXECUTION_MODE);
        JOB_GET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.MATLAB_RELEASE, new StringConverter());
        JOB_GET_MAP.put(Properties.IntGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.MAX_WORKERS);
        JOB_GET_MAP.put(Properties.IntGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.MIN_WORKERS);
        JOB_GET_MAP.put(Properties.IntGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.NUM_PATHS_TO_APPEND);
        JOB_GET_MAP.put(Properties.IntGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.NUM_THREADS);
        JOB_GET_MAP.put(Properties.StringArrayGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.PATH_LIST, new StringArrayConverter());
        // Raw byte payloads use BytesGetSet with ByteArrayConverter; the same pairing is
        // registered for PRODUCT_LIST in JOB_SET_MAP so the value round-trips through one message
        // type.
        JOB_GET_MAP.put(Properties.BytesGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.PRODUCT_LIST, new ByteArrayConverter());
        JOB_GET_MAP.put(Properties.BoolGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.RESTART_WORKER);
        JOB_GET_MAP.put(Properties.LongGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.STORAGE_BYTES);
        JOB_GET_MAP.put(Properties.LongGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.SUBMIT_DATE_TIME, new DateConverter());
        JOB_GET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.SUBMIT_TIME, new StringConverter());
        JOB_GET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.TAG, new StringConverter());
        JOB_GET_MAP.put(Properties.TaskIDAndNumArrayGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.TASKS, new TaskIDAndNumArrayConverter());
        JOB_GET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.USER_NAME, new StringConverter());
        JOB_GET_MAP.put(Properties.LongGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.LEADING_TASK_NUM);
        JOB_GET_MAP.put(Properties.IntGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.NUM_LABS);
        JOB_GET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.PARALLEL_TAG, new StringConverter());
        JOB_GET_MAP.put(Properties.IntGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.SPMD_ENABLED);

        // Task-only get entries; as with jobs, anything missing here falls back to
        // WORK_UNIT_GET_MAP through createTaskGet.
        TASK_GET_MAP.put(Properties.IntGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.ATTEMPTED_NUMBER_RETRIES);
        TASK_GET_MAP.put(Properties.StringArrayGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.AUTO_ATTACH_FILE_LIST_TASK, new StringArrayConverter());
        TASK_GET_MAP.put(Properties.BoolGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.CAPTURE_COMMAND_WINDOW_OUTPUT);
        TASK_GET_MAP.put(Properties.StreamingDataGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.COMMAND_WINDOW_OUTPUT, StreamSerializableDataConverter::new);
        TASK_GET_MAP.put(Properties.StringGetSet.getDefaultInstance(), WorkUnitPropertyGetMethods.ERROR_IDENTIFIER, new StringConverter());
        TASK_GET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.ERROR_MESSAGE, new StringConverter());
        TASK_GET_MAP.put(Properties.BytesGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.ERROR_STRUCT, new ByteArrayConverter());
        // Registered through the factory overload like the streaming-data entries, so a fresh
        // converter is built per created get from the sink argument.
        TASK_GET_MAP.put(Properties.FailedTaskAttemptInfoArrayGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.FAILED_TASK_ATTEMPT_INFO, FailedTaskAttemptInfoArrayConverter::new);
        TASK_GET_MAP.put(Properties.StreamingDataGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.INPUT_DATA, StreamSerializableDataConverter::new);
        // The owning job's identifier is carried in a UuidGetSet message and converted by
        // JiniUuidConverter.
        TASK_GET_MAP.put(Properties.UuidGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.JOB_ID, new JiniUuidConverter());
        TASK_GET_MAP.put(Properties.IntGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.MAXIMUM_NUMBER_RETRIES);
        TASK_GET_MAP.put(Properties.StreamingDataGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.ML_FUNCTION, StreamSerializableDataConverter::new);
        TASK_GET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.ML_FUNCTION_NAME, new StringConverter());
        TASK_GET_MAP.put(Properties.IntGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.NUM_OUT_ARGS);
        TASK_GET_MAP.put(Properties.StreamingDataGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.OUTPUT_DATA, StreamSerializableDataConverter::new);
        TASK_GET_MAP.put(Properties.ParallelPortInfoGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.PARALLEL_PORT_INFO, new ParallelPortInfoConverter());
        TASK_GET_MAP.put(Properties.PoolConnectionInfoGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.POOL_CONNECTION_INFO, new PoolConnectionInfoConverter());
        TASK_GET_MAP.put(Properties.StreamingDataGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.WARNINGS, StreamSerializableDataConverter::new);
        TASK_GET_MAP.put(Properties.WorkerPropertiesGetSet.getDefaultInstance(),
                WorkUnitPropertyGetMethods.WORKER_PROPERTIES, new WorkerPropertiesConverter());

        // Cluster get entries use JobManagerGetMethods, so their property names live in a separate
        // namespace from the work-unit methods; a name that happens to match a work-unit property
        // is never looked up in the work-unit tables.
        CLUSTER_GET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                JobManagerGetMethods.ADMIN_USERNAME, new StringConverter());
        CLUSTER_GET_MAP.put(Properties.StringArrayGetSet.getDefaultInstance(),
                JobManagerGetMethods.ALL_HOST_ADDRESSES, new StringArrayConverter());
        CLUSTER_GET_MAP.put(Properties.BoolGetSet.getDefaultInstance(),
                JobManagerGetMethods.ALL_SERVER_SOCKETS_IN_CLUSTER);
        CLUSTER_GET_MAP.put(Properties.BoolGetSet.getDefaultInstance(),
                JobManagerGetMethods.ALLOW_CLIENT_PASSWORD_CACHE);
        CLUSTER_GET_MAP.put(Properties.AuthorizationLevelGetSet.getDefaultInstance(),
                JobManagerGetMethods.AUTHORISATION_LEVEL, new AuthorisationLevelConverter());
        CLUSTER_GET_MAP.put(Properties.WorkerPropertiesArrayGetSet.getDefaultInstance(),
                JobManagerGetMethods.BUSY_WORKERS, new WorkerPropertiesArrayConverter());
        CLUSTER_GET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                JobManagerGetMethods.COMPUTER_ML_TYPE, new StringConverter());
        CLUSTER_GET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                JobManagerGetMethods.CLUSTER_OPERATING_SYSTEM, new StringConverter());
        CLUSTER_GET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                JobManagerGetMethods.HOST_NAME, new StringConverter());
        CLUSTER_GET_MAP.put(Properties.WorkerPropertiesArrayGetSet.getDefaultInstance(),
                JobManagerGetMethods.IDLE_WORKERS, new WorkerPropertiesArrayConverter());
        CLUSTER_GET_MAP.put(Properties.BoolGetSet.getDefaultInstance(),
                JobManagerGetMethods.IS_RESIZABLE);
        CLUSTER_GET_MAP.put(Properties.BoolGetSet.getDefaultInstance(),
                JobManagerGetMethods.IS_RUN_AS_USER);
        CLUSTER_GET_MAP.put(Properties.JobIDNumAndTypeArrayGetSet.getDefaultInstance(),
                JobManagerGetMethods.JOBS, new JobIDAndMLTypeConverter());
        CLUSTER_GET_MAP.put(Properties.IntGetSet.getDefaultInstance(),
                JobManagerGetMethods.LOG_LEVEL);
        CLUSTER_GET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                JobManagerGetMethods.LOG_SPEC, new StringConverter());
        CLUSTER_GET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                JobManagerGetMethods.LOOKUP_URL, new StringConverter());
        CLUSTER_GET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                JobManagerGetMethods.MATLAB_ROOT, new StringConverter());
        CLUSTER_GET_MAP.put(Properties.IntArrayGetSet.getDefaultInstance(),
                JobManagerGetMethods.MAX_CAPACITY, new IntArrayConverter());
        // The message type is StringGetSet, but the conversion is done by MpiOptionConverter
        // rather than StringConverter, so the Java value is not passed through as a plain string.
        CLUSTER_GET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                JobManagerGetMethods.MPI_OPTION, new MpiOptionConverter());
        CLUSTER_GET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                JobManagerGetMethods.NAME, new StringConverter());
        CLUSTER_GET_MAP.put(Properties.IntGetSet.getDefaultInstance(),
                JobManagerGetMethods.NUM_BUSY_WORKERS);
        CLUSTER_GET_MAP.put(Properties.IntGetSet.getDefaultInstance(),
                JobManagerGetMethods.NUM_IDLE_WORKERS);
        CLUSTER_GET_MAP.put(Properties.IntGetSet.getDefaultInstance(),
                JobManagerGetMethods.NUM_WORKERS);
        CLUSTER_GET_MAP.put(Properties.BoolGetSet.getDefaultInstance(),
                JobManagerGetMethods.REQUIRES_CLIENT_CERTIFICATE);
        CLUSTER_GET_MAP.put(Properties.BoolGetSet.getDefaultInstance(),
                JobManagerGetMethods.REQUIRES_SYSTEM_USER);
        CLUSTER_GET_MAP.put(Properties.BoolGetSet.getDefaultInstance(),
                JobManagerGetMethods.REQUIRES_WEB_LICENSING);
        CLUSTER_GET_MAP.put(Properties.BoolGetSet.getDefaultInstance(),
                JobManagerGetMethods.SECURE_COMMUNICATION);
        CLUSTER_GET_MAP.put(Properties.IntGetSet.getDefaultInstance(),
                JobManagerGetMethods.SECURITY_LEVEL);
        CLUSTER_GET_MAP.put(Properties.StringArrayGetSet.getDefaultInstance(),
                JobManagerGetMethods.SUPPORTED_RELEASES, new StringArrayConverter());
        CLUSTER_GET_MAP.put(Properties.IntGetSet.getDefaultInstance(),
                JobManagerGetMethods.STATE);
        CLUSTER_GET_MAP.put(Properties.BoolGetSet.getDefaultInstance(),
                JobManagerGetMethods.VERIFIES_SYSTEM_CREDENTIALS);
        CLUSTER_GET_MAP.put(Properties.WorkerPoolPropertiesGetSet.getDefaultInstance(),
                JobManagerGetMethods.WORKER_POOL, new WorkerPoolPropertiesConverter());
        CLUSTER_GET_MAP.put(Properties.WorkerPoolSummaryGetSet.getDefaultInstance(),
                JobManagerGetMethods.WORKER_POOL_SUMMARY, new WorkerPoolSummaryConverter());
        CLUSTER_GET_MAP.put(Properties.BoolGetSet.getDefaultInstance(),
                JobManagerGetMethods.WORKER_PROXIES_POOL_CONNECTIONS);

        // Only NAME and TIMEOUT are shared set entries; every other writable property must be
        // registered in JOB_SET_MAP or TASK_SET_MAP. Each put into a set table also registers its
        // message prototype with AnyUnpacker.
        WORK_UNIT_SET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.NAME, new StringConverter());
        WORK_UNIT_SET_MAP.put(Properties.LongGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.TIMEOUT);

        // Job-only set entries. Many job properties readable through JOB_GET_MAP, such as TASKS,
        // JOB_STATUS_DATA or STORAGE_BYTES, have no entry here or in WORK_UNIT_SET_MAP, so
        // createJobSet throws IllegalArgumentException for them.
        JOB_SET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.API_TAG, new StringConverter());
        // Mirror of the get side: the get entry for ATTACHED_FILE_PATH uses
        // StreamSerializableDataConverter with a sink, while the set entry uses a
        // TransferableDataConverter built per set from the TransferableDataSource passed to
        // createJobSet.
        JOB_SET_MAP.put(Properties.StreamingDataGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.ATTACHED_FILE_PATH, TransferableDataConverter::new);
        // AUTHORISED_USERS is readable on any work unit (WORK_UNIT_GET_MAP) but settable only on
        // jobs; for example createTaskSet with this name misses TASK_SET_MAP and WORK_UNIT_SET_MAP
        // and throws IllegalArgumentException.
        JOB_SET_MAP.put(Properties.StringArrayGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.AUTHORISED_USERS, new StringArrayConverter());
        JOB_SET_MAP.put(Properties.BoolGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.AUTO_ADD_CLIENT_PATH);
        JOB_SET_MAP.put(Properties.StringArrayGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.AUTO_ATTACH_FILE_LIST_JOB, new StringArrayConverter());
        JOB_SET_MAP.put(Properties.BoolGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.AUTO_ATTACH_FILES);
        JOB_SET_MAP.put(Properties.StringArrayGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.ENVIRONMENT_VARIABLE_NAMES, new StringArrayConverter());
        JOB_SET_MAP.put(Properties.StreamingDataGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.FILE_DEP_DATA, TransferableDataConverter::new);
        JOB_SET_MAP.put(Properties.StringArrayGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.FILE_DEP_PATH_LIST, new StringArrayConverter());
        JOB_SET_MAP.put(Properties.StreamingDataGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.JOB_SCOPE_DATA, TransferableDataConverter::new);
        JOB_SET_MAP.put(Properties.StreamingDataGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.MATLAB_DRIVE_PATH_MAP, TransferableDataConverter::new);
        JOB_SET_MAP.put(Properties.IntGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.MATLAB_EXECUTION_MODE);
        JOB_SET_MAP.put(Properties.IntGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.MAX_WORKERS);
        JOB_SET_MAP.put(Properties.IntGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.MIN_WORKERS);
        JOB_SET_MAP.put(Properties.IntGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.NUM_PATHS_TO_APPEND);
        JOB_SET_MAP.put(Properties.IntGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.NUM_THREADS);
        JOB_SET_MAP.put(Properties.StringArrayGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.PATH_LIST, new StringArrayConverter());
        JOB_SET_MAP.put(Properties.BytesGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.PRODUCT_LIST, new ByteArrayConverter());
        JOB_SET_MAP.put(Properties.BoolGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.RESTART_WORKER);
        JOB_SET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.TAG, new StringConverter());
        JOB_SET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.USER_NAME, new StringConverter());
        JOB_SET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.PARALLEL_TAG, new StringConverter());
        JOB_SET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.SPMD_ENABLED);

        // Task-only set entries; the same StreamingDataGetSet and TransferableDataConverter
        // pairing is used for the bulk inputs INPUT_DATA and ML_FUNCTION.
        TASK_SET_MAP.put(Properties.StringArrayGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.AUTO_ATTACH_FILE_LIST_TASK, new StringArrayConverter());
        TASK_SET_MAP.put(Properties.BoolGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.CAPTURE_COMMAND_WINDOW_OUTPUT);
        TASK_SET_MAP.put(Properties.StreamingDataGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.INPUT_DATA, TransferableDataConverter::new);
        TASK_SET_MAP.put(Properties.IntGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.MAXIMUM_NUMBER_RETRIES);
        TASK_SET_MAP.put(Properties.StreamingDataGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.ML_FUNCTION, TransferableDataConverter::new);
        TASK_SET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.ML_FUNCTION_NAME, new StringConverter());
        TASK_SET_MAP.put(Properties.IntGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.NUM_OUT_ARGS);
        TASK_SET_MAP.put(Properties.ParallelPortInfoGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.PARALLEL_PORT_INFO, new ParallelPortInfoConverter());
        TASK_SET_MAP.put(Properties.PoolConnectionInfoGetSet.getDefaultInstance(),
                WorkUnitPropertySetMethods.POOL_CONNECTION_INFO, new PoolConnectionInfoConverter());

        // Only three cluster properties are writable; createClusterSet rejects every other name,
        // including all the read-only entries of CLUSTER_GET_MAP.
        CLUSTER_SET_MAP.put(Properties.IntGetSet.getDefaultInstance(),
                JobManagerSetMethods.LOG_LEVEL);
        CLUSTER_SET_MAP.put(Properties.StringGetSet.getDefaultInstance(),
                JobManagerSetMethods.LOG_SPEC, new StringConverter());
        CLUSTER_SET_MAP.put(Properties.IntArrayGetSet.getDefaultInstance(),
                JobManagerSetMethods.MAX_CAPACITY, new IntArrayConverter());
    }

    /**
     * Private because it is only the fallback of createJobGet and createTaskGet; it is the point
     * where an unknown job or task property name is finally rejected with
     * IllegalArgumentException.
     */
    private static ProtobufPropertyGet<?, ? super WorkUnit> createWorkUnitGet(final String propertyName,
                                                                              final StreamSerializableSink sink) {
        // containsKey is checked before get because get returns null for an unknown name, and
        // calling createGet on that would throw a NullPointerException instead of the intended
        // IllegalArgumentException.
        if (WORK_UNIT_GET_MAP.containsKey(propertyName)) {
            return WORK_UNIT_GET_MAP.get(propertyName).createGet(sink);
        }
        throw new IllegalArgumentException("Invalid property to get: " + propertyName);
    }

    /**
     * Set fallback for jobs and tasks; the Message argument is handed unchanged to the factory's
     * createSet along with the source, and unknown names end here with IllegalArgumentException.
     */
    private static PropertySet<?, ? super WorkUnit> createWorkUnitSet(final String propertyName,
                                                                      final Message data,
                                                                      final TransferableDataSource source) {
        if (WORK_UNIT_SET_MAP.containsKey(propertyName)) {
            return WORK_UNIT_SET_MAP.get(propertyName).createSet(data, source);
        }
        throw new IllegalArgumentException("Invalid property to set: " + propertyName);
    }

    /**
     * The job table wins over the work-unit table for a name registered in both. Returning the
     * work-unit result as a get over ? super Job compiles only because Job is a subtype of
     * WorkUnit, which is what lets a shared getter act on a job.
     */
    static ProtobufPropertyGet<?, ? super Job> createJobGet(final String propertyName,
                                                            final StreamSerializableSink sink) {
        if (JOB_GET_MAP.containsKey(propertyName)) {
            return JOB_GET_MAP.get(propertyName).createGet(sink);
        }
        return createWorkUnitGet(propertyName, sink);
    }

    /**
     * Same two-step lookup as createJobGet for setters. For example the NAME set method's name
     * misses JOB_SET_MAP, is found in WORK_UNIT_SET_MAP, and yields a setter using
     * StringConverter.
     */
    static PropertySet<?, ? super Job> createJobSet(final String propertyName,
                                                    final Message data,
                                                    final TransferableDataSource source) {
        if (JOB_SET_MAP.containsKey(propertyName)) {
            return JOB_SET_MAP.get(propertyName).createSet(data, source);
        }
        return createWorkUnitSet(propertyName, data, source);
    }

    /**
     * Task counterpart of createJobGet: TASK_GET_MAP first, then WORK_UNIT_GET_MAP, and
     * IllegalArgumentException when neither has the name.
     */
    static ProtobufPropertyGet<?, ? super Task> createTaskGet(final String propertyName,
                                                              final StreamSerializableSink sink) {
        if (TASK_GET_MAP.containsKey(propertyName)) {
            return TASK_GET_MAP.get(propertyName).createGet(sink);
        }
        return createWorkUnitGet(propertyName, sink);
    }

    /**
     * Example: the TIMEOUT set method's name is not in TASK_SET_MAP, so it falls back to
     * WORK_UNIT_SET_MAP, whose entry uses a NoopConverter and passes the LongGetSet value through
     * unchanged.
     */
    static PropertySet<?, ? super Task> createTaskSet(final String propertyName,
                                                      final Message data,
                                                      final TransferableDataSource source) {
        if (TASK_SET_MAP.containsKey(propertyName)) {
            return TASK_SET_MAP.get(propertyName).createSet(data, source);
        }
        return createWorkUnitSet(propertyName, data, source);
    }

    /**
     * Returns a getter typed exactly on JobManagerService.Access, since cluster entries are never
     * shared with another target type.
     */
    static ProtobufPropertyGet<?, JobManagerService.Access> createClusterGet(final String propertyName,
                                                                             final StreamSerializableSink sink) {
        if (CLUSTER_GET_MAP.containsKey(propertyName)) {
            return CLUSTER_GET_MAP.get(propertyName).createGet(sink);
        }
        throw new IllegalArgumentException("Invalid property to get: " + propertyName);
    }

    /**
     * Only LOG_LEVEL, LOG_SPEC and MAX_CAPACITY pass this check; any other name throws
     * IllegalArgumentException.
     */
    static PropertySet<?, JobManagerService.Access> createClusterSet(final String propertyName,
                                                                     final Message data,
                                                                     final TransferableDataSource source) {
        if (CLUSTER_SET_MAP.containsKey(propertyName)) {
            return CLUSTER_SET_MAP.get(propertyName).createSet(data, source);
        }
        throw new IllegalArgumentException("Invalid property to set: " + propertyName);
    }

    /**
     * Table of get factories for one target type W, keyed by the property name reported by each
     * PropertyGetMethod; the three put overloads reduce every registration to a single
     * converter-factory form.
     */
    private static final class ProtobufPropertyGetFactoryMap<W> {
        /**
         * A plain HashMap without synchronization; it is filled only from init and read only
         * afterwards.
         */
        private final Map<String, ProtobufPropertyGetFactory<?, ?, W>> fGetMap;

        private ProtobufPropertyGetFactoryMap() {
            fGetMap = new HashMap<String, ProtobufPropertyGetFactory<?, ?, W>>();
        }

        /**
         * Registers a property whose Java value needs no conversion by supplying a NoopConverter;
         * the type parameter T ties the converter to the get method's value type.
         */
        private <T> void put(final Message data,
                             final PropertyGetMethod<T, W> method) {
            put(data, method, new NoopConverter<T>());
        }

        /**
         * Adapts a single converter instance into a factory that ignores its argument, so all gets
         * created for this property share the same converter object.
         */
        private <P, T> void put(final Message data,
                                final PropertyGetMethod<T, W> method,
                                final JavaToProtoConverter<T, P> converter) {
            put(data, method, sink -> converter);
        }

        /**
         * Every registration ends here. The message prototype is stored in the factory together
         * with the method and converter factory, so the factory has the wrapper message type it is
         * built with.
         */
        private <P, T> void put(final Message data,
                                final PropertyGetMethod<T, W> method,
                                final JavaToProtoConverterFactory<T, P> factory) {
            // Catches a property registered twice, but only when assertions are enabled; with them
            // disabled the HashMap put below silently replaces the earlier entry.
            assert !fGetMap.containsKey(method.getPropertyName());
            fGetMap.put(method.getPropertyName(),
                    new ProtobufPropertyGetFactory<>(data, method, factory));
        }

        /**
         * Lets callers test a name before get, since get alone cannot tell an unknown name from a
         * lookup failure other than by returning null.
         */
        private boolean containsKey(final String propertyName) {
            return fGetMap.containsKey(propertyName);
        }

        /**
         * Returns null for a name that was never registered; the create methods above guard every
         * call with containsKey.
         */
        private ProtobufPropertyGetFactory<?, ?, W> get(final String propertyName) {
            return fGetMap.get(propertyName);
        }
    }

    /**
     * Set-side twin of ProtobufPropertyGetFactoryMap, keyed by PropertySetMethod property names,
     * with the same three put overloads.
     */
    private static final class ProtobufPropertySetFactoryMap<W> {
        private final Map<String, ProtobufPropertySetFactory<?, ?, W>> fSetMap;

        private ProtobufPropertySetFactoryMap() {
            fSetMap = new HashMap<String, ProtobufPropertySetFactory<?, ?, W>>();
        }

        /**
         * Pass-through registration: the set method receives the value unconverted via a
         * NoopConverter.
         */
        private <T> void put(Message data, final PropertySetMethod<T, W> method) {
            put(data, method, new NoopConverter<>());
        }

        /**
         * Wraps one shared converter instance in a factory that ignores the source argument, so
         * every set created for this property uses the same converter.
         */
        private <P, T> void put(Message data,
                                final PropertySetMethod<T, W> method,
                                final ProtoToJavaConverter<P, T> converter) {
            put(data, method, source -> converter);
        }

        /**
         * Final overload that all set registrations reach; unlike the get side, the factory is
         * built from only the method and converter factory, and the message prototype is used
         * solely for the AnyUnpacker registration below.
         */
        private <P, T> void put(Message data,
                                final PropertySetMethod<T, W> method,
                                final ProtoToJavaConverterFactory<P, T> factory) {
            // Duplicate set registrations are caught only with assertions enabled; otherwise the
            // later entry replaces the earlier one.
            assert !fSetMap.containsKey(method.getPropertyName());
            // Several properties share one message type such as StringGetSet, so the same
            // prototype is passed to AnyUnpacker once per registration rather than once per type.
            fSetMap.put(method.getPropertyName(), new ProtobufPropertySetFactory<>(method, factory));

            // Register the type with the unpacker.
            AnyUnpacker.registerMessage(data);
        }

        /**
         * Checked by the create*Set methods before get so that unknown names produce
         * IllegalArgumentException.
         */
        private boolean containsKey(final String propertyName) {
            return fSetMap.containsKey(propertyName);
        }

        /**
         * Returns null for an unregistered name; callers are expected to have checked containsKey
         * first.
         */
        private ProtobufPropertySetFactory<?, ?, W> get(final String propertyName) {
            return fSetMap.get(propertyName);
        }
    }
}
