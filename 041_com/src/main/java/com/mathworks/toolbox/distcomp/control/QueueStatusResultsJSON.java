/*
 * Turns a map of job-manager node info to queue info into a JSON array string, which is kept and
 * returned for display. create walks each job manager, groups its jobs by state under fixed key
 * names, and turns each job into a JobJSONData with formatted times and named task counts. Each
 * group is then sorted by ID. A GsonBuilder with two custom serializers writes the list, and each
 * serializer flattens one data class into a JsonObject whose property names come from the
 * constants below. The shared static date format is locked while it formats.
 */
package com.mathworks.toolbox.distcomp.control;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerQueueInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobQueueInfo;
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

final class QueueStatusResultsJSON implements DisplayableResults {
    private static final long serialVersionUID = 1L;
    /**
     * Shared by all calls. SimpleDateFormat keeps mutable state, so getJobJSONData synchronizes on
     * this object while formatting. It uses the default locale, so day and month names follow the
     * JVM's locale settings.
     */
    private static final DateFormat LOCAL_FORMAT = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.getDefault());
    /**
     * The finished JSON text, fixed at creation; getOutputForDisplay hands it back unchanged.
     */
    private final String fOutput;

    @Override
    public String getOutputForDisplay() {
        return fOutput;
    }

    @Override
    public WarningAndNoteInfo getWarnings() {
        // No warnings or post-run text are produced, so this accessor and getPostRunDescription
        // both return null.
        return null;
    }

    @Override
    public String getPostRunDescription() {
        return null;
    }

    /**
     * Private, so instances come only from create, after the JSON has been written.
     */
    private QueueStatusResultsJSON(String output) {
        fOutput = output;
    }

    /**
     * The output holds one JSON object for each job manager that has both node info and queue
     * info, in the map's iteration order. An empty map yields "[]".
     */
    public static MDCSCommandResults create(Map<JobManagerNodeInfo, JobManagerQueueInfo> resultsMap) {
        final List<JobManagerJSONData> dataForJobManager = new ArrayList<JobManagerJSONData>();
        for (final Map.Entry<JobManagerNodeInfo, JobManagerQueueInfo> entry : resultsMap.entrySet()) {
            final JobManagerQueueInfo queueInfo = entry.getValue();

            // A job manager with no node info or no queue info is left out of the output entirely,
            // not written as an empty object.
            if (entry.getKey() == null || queueInfo == null) {
                continue;
            }
            final String name = entry.getKey().getName();
            final String host = entry.getKey().getHostName();

            // A HashMap, so the order of the state arrays inside a job manager's object follows
            // hashing, not state number.
            final Map<String, List<JobJSONData>> dataForJobManagerQueues = new HashMap<String, List<JobJSONData>>();
            for (final int stateId : queueInfo.getJobStates()) {
                // Maps state IDs 0 to 3 to key names such as "runningJobs". Any other ID makes the
                // lookup return null, and the call throws NullPointerException.
                final String key = JobStateKeyString.key(stateId);
                final List<JobJSONData> idsInQueue = new ArrayList<JobJSONData>();
                for (final JobQueueInfo jobQueueInfo : queueInfo.getJobsByState(stateId)) {
                    idsInQueue.add(getJobJSONData(jobQueueInfo));
                }
                // Example: jobs with IDs 7, null and 3 end up ordered null, 3, 7, because
                // IDComparator treats a missing ID as 0.
                Collections.sort(idsInQueue, new IDComparator());
                dataForJobManagerQueues.put(key, idsInQueue);
            }

            dataForJobManager.add(new JobManagerJSONData(name, host, dataForJobManagerQueues));
        }

        // The serializers get the builder itself, not a Gson, and call create() only when they
        // serialize. By then both adapters are registered, so the nested JobJSONData lists inside
        // a job manager also go through JobJSONDataSerializer.
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(JobManagerJSONData.class, new JobManagerJSONDataSerializer(gsonBuilder));
        gsonBuilder.registerTypeAdapter(JobJSONData.class, new JobJSONDataSerializer(gsonBuilder));
        final Gson gson = gsonBuilder.create();

        return new QueueStatusResultsJSON(gson.toJson(dataForJobManager));
    }

    /**
     * Builds the record for one job. Task counts keyed by state ID become named counts such as
     * "numPendingTasks", times become local-format strings, and the numeric job type becomes a
     * label such as "spmd".
     */
    private static JobJSONData getJobJSONData(JobQueueInfo jobQueueInfo) {
        final Map<String, Integer> taskCounts = new HashMap<String, Integer>();
        for (final Map.Entry<Integer, Integer> entry2 : jobQueueInfo.getTaskCounts().entrySet()) {
            taskCounts.put(TaskStateKeyString.key(entry2.getKey()), entry2.getValue());
        }

        // These stay null when the job has no start or submit time, so the matching fields carry
        // no formatted value.
        String startTime = null;
        String submitTime = null;
        synchronized (LOCAL_FORMAT) {
            if (jobQueueInfo.getStartTime() != null) {
                startTime = LOCAL_FORMAT.format(jobQueueInfo.getStartTime());
            }
            if (jobQueueInfo.getSubmitTime() != null) {
                submitTime = LOCAL_FORMAT.format(jobQueueInfo.getSubmitTime());
            }
        }

        return new JobJSONData(jobQueueInfo.getId(), JobType.label(jobQueueInfo.getType()), jobQueueInfo.getUserName(), submitTime, startTime, jobQueueInfo.getNumThreads(), jobQueueInfo.getMinWorkers(), jobQueueInfo.getMaxWorkers(), taskCounts);
    }

    /*
     * Sort a list of JobJSONData by ID
     */
    private static class IDComparator implements Comparator<JobJSONData> {
        @Override
        public int compare(JobJSONData o1, JobJSONData o2) {
            // A null job or a null ID compares as 0. Such entries sort before any job with a
            // positive ID instead of throwing.
            final Long id1 = (o1 != null && o1.getId() != null) ? o1.getId() : 0;
            final Long id2 = (o2 != null && o2.getId() != null) ? o2.getId() : 0;
            return Long.compare(id1, id2);
        }
    }

    /**
     * Holds one job manager's name and host, plus its per-state job lists keyed by names such as
     * "queuedJobs".
     */
    private static final class JobManagerJSONData {
        private final String fName;
        private final String fHost;
        private final Map<String, List<JobJSONData>> fJobQueueData;

        private JobManagerJSONData(String name, String host, Map<String, List<JobJSONData>> jobQueueData) {
            fName = name;
            fHost = host;
            fJobQueueData = jobQueueData;
        }
    }

    private static class JobManagerJSONDataSerializer implements JsonSerializer<JobManagerJSONData> {
        private final GsonBuilder fGsonBuilder;

        JobManagerJSONDataSerializer(GsonBuilder gsonBuilder) {
            fGsonBuilder = gsonBuilder;
        }

        @Override
        public JsonElement serialize(JobManagerJSONData src, Type typeOfSrc, JsonSerializationContext context) {
            // A fresh Gson from the shared builder, so it includes the registered job serializer
            // when the lists are converted.
            final Gson gson = fGsonBuilder.create();
            final JsonObject jmRoot = new JsonObject();
            jmRoot.addProperty(NAME, src.fName);
            jmRoot.addProperty(HOST, src.fHost);
            // Each state key becomes a top-level property beside name and host, as in {"name":...,
            // "host":..., "runningJobs":[...]}, instead of being nested under its own object.
            for (Map.Entry<String, List<JobJSONData>> entry : src.fJobQueueData.entrySet()) {
                jmRoot.add(entry.getKey(), gson.toJsonTree(entry.getValue()));
            }
            return gson.toJsonTree(jmRoot);
        }
    }

    /**
     * Job fields already converted to their output forms; only the ID is read back, for sorting.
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
        private final Map<String, Integer> fTaskCounts;

        private JobJSONData(Long id, String type, String userName, String submitTime, String startTime, Integer numThreads, Integer minWorkers, Integer maxWorkers, Map<String, Integer> taskCounts) {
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

        JobJSONDataSerializer(GsonBuilder gsonBuilder) {
            fGsonBuilder = gsonBuilder;
        }

        @Override
        public JsonElement serialize(JobJSONData src, Type typeOfSrc, JsonSerializationContext context) {
            final Gson gson = fGsonBuilder.create();
            final JsonObject jRoot = new JsonObject();
            jRoot.addProperty(ID, src.fId);
            jRoot.addProperty(TYPE, src.fType);
            jRoot.addProperty(USER_NAME, src.fUserName);
            jRoot.addProperty(SUBMIT_TIME, src.fSubmitTime);
            jRoot.addProperty(START_TIME, src.fStartTime);
            jRoot.addProperty(NUMBER_THREADS, src.fNumThreads);
            jRoot.addProperty(MIN_WORKERS, src.fMinWorkers);
            jRoot.addProperty(MAX_WORKERS, src.fMaxWorkers);
            // Task counts are flattened into the job object, next to its id and type. Only states
            // present in the job's task-count map appear, so one job may show numRunningTasks
            // while another shows none.
            for (Map.Entry<String, Integer> entry : src.fTaskCounts.entrySet()) {
                jRoot.add(entry.getKey(), gson.toJsonTree(entry.getValue()));
            }
            return gson.toJsonTree(jRoot);
        }
    }

    // QueueStatusResultsJSON Constants
    private static final String MAX_WORKERS = "maxWorkers";
    private static final String MIN_WORKERS = "minWorkers";
    private static final String NUMBER_THREADS = "numThreads";
    private static final String USER_NAME = "username";
    private static final String ID = "id";
    private static final String HOST = "host";
    private static final String NAME = "name";
    private static final String TYPE = "type";
    private static final String SUBMIT_TIME = "submitTime";
    private static final String START_TIME = "startTime";

    /**
     * Maps numeric job states to the property names used for each job manager's queues.
     */
    private enum JobStateKeyString {
        PENDING(0, "pendingJobs"),
        QUEUED(1, "queuedJobs"),
        RUNNING(2, "runningJobs"),
        FINISHED(3, "finishedJobs");

        private final int fState;
        private final String fKey;

        JobStateKeyString(int state, String key) {
            fState = state;
            fKey = key;
        }

        private static String key(int stateID) {
            return STATEMAP.get(stateID).fKey;
        }

        private static final Map<Integer, JobStateKeyString> STATEMAP = new HashMap<Integer, JobStateKeyString>();

        static {
            // Fills STATEMAP once. Enum constants are created before the other static fields, so
            // all four exist when this loop runs.
            for (final JobStateKeyString state : JobStateKeyString.values()) {
                STATEMAP.put(state.fState, state);
            }
        }
    }

    /**
     * Uses the same scheme for task states, giving the count names that getJobJSONData puts on
     * each job. Unknown IDs throw NullPointerException in key.
     */
    private enum TaskStateKeyString {
        PENDING(0, "numPendingTasks"),
        QUEUED(1, "numQueuedTasks"),
        RUNNING(2, "numRunningTasks"),
        FINISHED(3, "numFinishedTasks");

        private final int fState;
        private final String fKey;

        TaskStateKeyString(int state, String key) {
            fState = state;
            fKey = key;
        }

        private static String key(int stateID) {
            return STATEMAP.get(stateID).fKey;
        }

        private static final Map<Integer, TaskStateKeyString> STATEMAP = new HashMap<Integer, TaskStateKeyString>();

        static {
            for (final TaskStateKeyString state : TaskStateKeyString.values()) {
                STATEMAP.put(state.fState, state);
            }
        }
    }

    /**
     * Maps job type codes 3 to 6 to labels. Any other code makes label throw NullPointerException,
     * which aborts the whole of create.
     */
    private enum JobType {
        INDEPENDENT(3, "independent"),
        SPMD(4, "spmd"),
        POOL(5, "pool"),
        CONCURRENT(6, "concurrent");

        private final int fState;
        private final String fStateLabel;

        JobType(int state, String name) {
            fState = state;
            fStateLabel = name;
        }

        private static String label(int stateID) {
            return STATEMAP.get(stateID).fStateLabel;
        }

        private static final Map<Integer, JobType> STATEMAP = new HashMap<Integer, JobType>();

        static {
            for (final JobType state : JobType.values()) {
                STATEMAP.put(state.fState, state);
            }
        }
    }
}
