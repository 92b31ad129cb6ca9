package com.mathworks.toolbox.distcomp.control;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerQueueInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Results object that holds the contents of the job queues as a JSON string.
 */
public final class QueueStatusResultsJSON implements DisplayableResults {
    private static final long serialVersionUID = 1;
    /**
     * Day and month names follow the default locale and the zone is the JVM default, so one
     * instant can print differently on hosts with other settings.
     */
    private static final DateFormat LOCAL_FORMAT = new SimpleDateFormat( "EEE MMM dd HH:mm:ss z yyyy", Locale.getDefault() );
    
    /**
     * JSON array text with one element per job manager that had queue info.
     */
    private final String fOutput;
    
    /**
     * Get the status output.
     *
     * @return the status results.
     */
    public String getOutputForDisplay() {
        return fOutput;
    }
    /**
     * The QueueStatusResultsJSON doesn't have any warnings to report
     * @return null object - because there are no warnings to report
     */
    public WarningAndNoteInfo getWarnings() { 
        return null; 
    }
    /**
     * The QueueStatusResultsJSON doesn't have any post run actions to report.
     * @return null object - because there is no post run action to report
     */
    public String getPostRunDescription() { 
        return null; 
    }
    
    QueueStatusResultsJSON(final String output) {
        fOutput = output;
    }
    /**
     * Create a {@link MDCSCommandResults} object that wraps the json data produced by
     * this class after visiting all the job managers and their relevant jobs/tasks
     * 
     * @param queueInfoByNode map created holding all the job manager to job/task relationship 
     * @return the MDCSCommandResults object containing the json string
     */
    public static MDCSCommandResults create(final Map<JobManagerNodeInfo, JobManagerQueueInfo> queueInfoByNode) {
        // Nodes whose node info or queue info is null are skipped entirely, so a map holding only null values
        // still yields an empty JSON array.
        final List<JobManagerJSONData> jsonList = new ArrayList<JobManagerJSONData>();
        for (final Map.Entry<JobManagerNodeInfo, JobManagerQueueInfo> entry : queueInfoByNode.entrySet()) {
            final JobManagerQueueInfo jobQueueInfo = entry.getValue();
            if (entry.getKey() == null || jobQueueInfo == null) {
                continue;
            } 
            final String jobManagerName = entry.getKey().getName();
            final String jobManagerHost = entry.getKey().getHostName();
            // Keyed by job-state label. Only the states returned by getJobStates become keys.
            final Map<String, List<JobJSONData>> allJobData = new HashMap<String, List<JobJSONData>>();
            for (final Integer jobState : jobQueueInfo.getJobStates()) {
                // A state code outside 0 to 3 makes key() throw NullPointerException.
                final String jobStateKey = JobStateKeyString.key(jobState);
                final List<JobJSONData> jobJSONData = new ArrayList<JobJSONData>();
                for (final JobInfo jobInfo : jobQueueInfo.getJobsByState(jobState)) {
                    jobJSONData.add(getJobJSONData(jobInfo, jobQueueInfo));
                }                
                // Jobs within a state are listed by ascending ID. A missing ID sorts as 0.
                Collections.sort(jobJSONData, new IDComparator());
                allJobData.put(jobStateKey, jobJSONData);
            }
            jsonList.add(new JobManagerJSONData(jobManagerName, jobManagerHost, allJobData));
        }
        // Both serializers keep this same builder and call create() on it while serializing. Both
        // adapters are registered before any serialization runs, so nested jobs still go through
        // JobJSONDataSerializer.
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(JobManagerJSONData.class, new JobManagerJSONDataSerializer(gsonBuilder));        
        gsonBuilder.registerTypeAdapter(JobJSONData.class, new JobJSONDataSerializer(gsonBuilder));
        final Gson gson = gsonBuilder.create();
        return new QueueStatusResultsJSON(gson.toJson(jsonList));
    }
    
    /**
     * Builds one job's record. Task counts are keyed by task-state label, and a start or submit
     * time the job lacks stays null.
     */
    private static JobJSONData getJobJSONData(final JobInfo jobInfo, final JobManagerQueueInfo jobQueueInfo) {
        final Map<String, Integer> taskCount = new HashMap<String, Integer>();
        for (final Integer taskState : jobQueueInfo.getQueueInfoByJob(jobInfo).getTaskStates()) {
            final String taskKey = TaskStateKeyString.key(taskState);
            // The count is the size of the task list for that state, so a state with an empty list
            // records 0.
            final int tasksNumber = jobQueueInfo.getQueueInfoByJob(jobInfo).getTasksByState(taskState).size();
            taskCount.put(taskKey, tasksNumber);
        }
        String startTimeStr = null;
        String submitTimeStr = null;
        synchronized (LOCAL_FORMAT) {
            if (jobInfo.getStartTime() != null) {
                startTimeStr = LOCAL_FORMAT.format(jobInfo.getStartTime());
            }
            if (jobInfo.getSubmitTime() != null) {
                submitTimeStr = LOCAL_FORMAT.format(jobInfo.getSubmitTime());
            }
        }
        // A job type code other than 3, 4 or 5 makes label() throw NullPointerException.
        return new JobJSONData(jobInfo.getNum(), JobType.label(jobInfo.getJobMLType()),
            jobInfo.getUserName(), submitTimeStr, startTimeStr, jobInfo.getNumThreads(),
            jobInfo.getMinWorkers(), jobInfo.getMaxWorkers(), taskCount);                
    }
    
    /**
     * Comparator used for comparing job ID's
     */
    private static class IDComparator implements Comparator<JobJSONData> {
        @Override
        public int compare(final JobJSONData data1, final JobJSONData data2) {
            // Null data or a null ID is compared as ID 0, so such entries sort before positive
            // IDs.
            final Long id1;
            if (data1 == null || data1.getId() == null) {
                id1 = 0L;
            } else {
                id1 = data1.getId();
            }
            final Long id2;
            if (data2 == null || data2.getId() == null) {
                id2 = 0L;
            } else {
                id2 = data2.getId();
            }
            // Long.compare avoids the overflow that subtracting two longs could cause.
            return Long.compare(id1, id2);
        }
    }
    /**
     * Object for holding all the job manager data which will be converted to json
     */
    private static final class JobManagerJSONData {
        private final String fName;
        private final String fHost;
        /**
         * Job-state label to that state's job list, already sorted by ID.
         */
        private final Map<String, List<JobJSONData>> fJobQueueData;
        private JobManagerJSONData(final String name, final String host, final Map<String, List<JobJSONData>> jobQueueData) {
            fName = name;
            fHost = host;
            fJobQueueData = jobQueueData;       
        }
    }
    private static class JobManagerJSONDataSerializer implements JsonSerializer<JobManagerJSONData> {
        private final GsonBuilder fGsonBuilder;
        /**
         * Create JobManagerJSONDataSerializer object
         * @param gsonBuilder gsonBuilder for holding other serializer
         */
        JobManagerJSONDataSerializer(final GsonBuilder gsonBuilder) {
            fGsonBuilder = gsonBuilder;
        }
        @Override
        public JsonElement serialize(final JobManagerJSONData jobManagerJSONData, final Type typeOfJobManagerData,
                final JsonSerializationContext context) {
            // A fresh Gson from the shared builder, rather than the context parameter, serializes
            // the nested job lists through JobJSONDataSerializer.
            final Gson gson = fGsonBuilder.create();
            final JsonObject json = new JsonObject();
            json.addProperty(NAME, jobManagerJSONData.fName);
            json.addProperty(HOST, jobManagerJSONData.fHost);
            for (final Map.Entry<String, List<JobJSONData>> data : jobManagerJSONData.fJobQueueData.entrySet()) {
                // Each state label becomes a property beside name and host, for example
                // "runningJobs": [ ... ].
                json.add(data.getKey(), gson.toJsonTree(data.getValue()));
            }
            return gson.toJsonTree(json);
        }
    }
    /**
     * Object for holding all the job data which will be converted to json. If a 
     * particular piece of information is not applicable, null will be supplied 
     * instead.
     */
    private static final class JobJSONData {
        private final Long fId;
        private final String fType;
        private final String fUserName;
        private final String fSubmitTime;
        private final String fStartTime;
        private final Integer fNumThreads;
        private final Integer fMinWorkers;
        private final Integer fMaxWorkers;
        /**
         * Task-state label to the number of tasks in that state.
         */
        private final Map<String, Integer> fTaskCounts;
        private JobJSONData(final Long id, final String type, final String userName, 
            final String submitTime, final String startTime, final Integer numThreads,
            final Integer minWorkers, final Integer maxWorkers,
            final Map<String, Integer> taskCounts) {
            fId = id;
            fType = type;
            fUserName = userName;
            fSubmitTime = submitTime;
            fStartTime = startTime;
            fNumThreads = numThreads;
            fMinWorkers = minWorkers;
            fMaxWorkers = maxWorkers;
            fTaskCounts = taskCounts;
        }
        private Long getId() {
            return fId;
        }
    }
    private static final class JobJSONDataSerializer implements JsonSerializer<JobJSONData> {
        private final GsonBuilder fGsonBuilder;        
        /**
         * Create JobJSONDataSerializer object
         * @param gsonBuilder gsonBuilder for holding other serializer
         */
        JobJSONDataSerializer(final GsonBuilder gsonBuilder) {
            fGsonBuilder = gsonBuilder;
        }

        @Override
        public JsonElement serialize(final JobJSONData jobData, final Type typeOfJobData,
                final JsonSerializationContext context) {
            final Gson gson = fGsonBuilder.create();
            final JsonObject json = new JsonObject();
            json.addProperty(ID, jobData.fId);
            json.addProperty(TYPE, jobData.fType);
            json.addProperty(USER_NAME, jobData.fUserName);
            json.addProperty(SUBMIT_TIME, jobData.fSubmitTime);
            json.addProperty(START_TIME, jobData.fStartTime);
            json.addProperty(NUMBER_THREADS, jobData.fNumThreads);
            json.addProperty(MIN_WORKERS, jobData.fMinWorkers);
            json.addProperty(MAX_WORKERS, jobData.fMaxWorkers);
            // Task counts are flattened into the job object next to the fixed fields, for example
            // "numRunningTasks": 2.
            for (final Map.Entry<String, Integer> taskEntry : jobData.fTaskCounts.entrySet()) {
                json.add(taskEntry.getKey(), gson.toJsonTree(taskEntry.getValue()));
            } 
            return gson.toJsonTree(json);
        }        
    }
    
    /**
     * Object that maps pending, queued, running and finished job states to the
     * corresponding String representation. Main use is for providing keys in 
     * the json data structure.
     */
    private static enum JobStateKeyString {
        /**
         * The ints are the job-state codes passed to key(). The labels become JSON property names.
         */
        PENDING(0, "pendingJobs"),
        QUEUED(1, "queuedJobs"),
        RUNNING(2, "runningJobs"),
        FINISHED(3, "finishedJobs");
        private final int fState;
        private final String fKey;
        /**
         * Reverse lookup from state code to constant, filled once when the enum loads.
         */
        private static final Map<Integer, JobStateKeyString> STATEMAP = new HashMap<Integer, JobStateKeyString>();
        static {
            for (final JobStateKeyString jobStates : values() ) {
                STATEMAP.put(jobStates.fState, jobStates);
            }
        }
        /**
         * Construct the state enum
         * @param state state value expected by job/task states
         * @param key value that will be stored by the json object
         */
        JobStateKeyString(final int state, final String key) {
            this.fState = state;
            this.fKey = key;
        }
        private static String key(final int state) {
            return STATEMAP.get(state).fKey;
        }
    }
    /**
     * Object that maps pending, queued, running and finished task states to the
     * corresponding String representation. Main use is for providing keys in 
     * the json data structure.
     */
    private static enum TaskStateKeyString {
        /**
         * The ints are the task-state codes passed to key(). The labels become JSON property
         * names.
         */
        PENDING(0, "numPendingTasks"),
        QUEUED(1, "numQueuedTasks"),
        RUNNING(2, "numRunningTasks"),
        FINISHED(3, "numFinishedTasks");
        private final int fState;
        private final String fKey;
        private static final Map<Integer, TaskStateKeyString> STATEMAP = new HashMap<Integer, TaskStateKeyString>();
        static {
            for (final TaskStateKeyString taskStates : values() ) {
                STATEMAP.put(taskStates.fState, taskStates);
            }
        }
        /**
         * Construct the state enum
         * @param state state value expected by job/task states
         * @param key value that will be stored by the json object
         */
        TaskStateKeyString(final int state, final String key) {
            this.fState = state;
            this.fKey = key;
        }
        private static String key(final int state) {
            return STATEMAP.get(state).fKey;
        }
    }
    /**
     * Enum for converting to value expected by JSON
     */
    private static enum JobType {
        /**
         * The ints are job type codes. Any other code has no entry in STATEMAP.
         */
        INDEPENDENT(3, "independent"),
        SPMD(4, "spmd"),
        POOL(5, "pool");
        private final int fState;
        private final String fStateLabel;
        private static final Map<Integer, JobType> STATEMAP = new HashMap<Integer, JobType>();
        static {
            for (final JobType taskStates : values() ) {
                STATEMAP.put(taskStates.fState, taskStates);
            }
        }
        /**
         * Construct the type enum
         * @param state state value expected by job
         * @param stateLabel value that will be stored by the json object
         */
        JobType(final int state, final String stateLabel) {
            this.fState = state;
            this.fStateLabel = stateLabel;
        }
        private static String label(final int state) {
            return STATEMAP.get(state).fStateLabel;
        }
    }
    // Strings for holding job manager data
    private static final String NAME = "name";
    private static final String HOST = "host";
    private static final String JOBS_PENDING = "pendingJobs";
    private static final String JOBS_QUEUED = "queuedJobs";
    private static final String JOBS_RUNNING = "runningJobs";
    private static final String JOBS_FINISHED = "finishedJobs";
    // Strings for holding job data
    private static final String ID = "id";
    private static final String TYPE = "type";
    private static final String USER_NAME = "username";
    private static final String SUBMIT_TIME = "submitTime";
    private static final String START_TIME = "startTime";
    private static final String NUMBER_THREADS = "numThreads";
    private static final String MIN_WORKERS = "minWorkers";
    private static final String MAX_WORKERS = "maxWorkers";
    // Strings for holding task data
    private static final String TASKS_PENDING = "numPendingTasks";
    private static final String TASKS_QUEUED = "numQueuedTasks";
    private static final String TASKS_RUNNING = "numRunningTasks";
    private static final String TASKS_FINISHED = "numFinishedTasks";
}
