/*
 * Builds the resize status of a set of job managers as one JSON string, computed once in create
 * and only returned afterwards. Each map entry becomes an object with name and host, plus per-OS
 * desired and max worker counts and a worker array when resize data exists. Gson serializes the
 * tree under a "jobManagers" array. Warnings and the post-run description are always null.
 */
package com.mathworks.toolbox.distcomp.control;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mathworks.toolbox.distcomp.mjs.core.worker.State;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.OperatingSystem;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.ResizeInfo;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerStatus;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.util.Arrays;
import java.util.Map;

/**
 * This class produces displayable resize status results in JSON format.
 */
final class ResizeStatusResultsJSON implements DisplayableResults {
    private static final long serialVersionUID = 0L;

    private static final String JOB_MANAGERS = "jobManagers";

    private static final String NAME = "name";
    private static final String HOST = "host";
    private static final String DESIRED_CAPACITY = "desiredWorkers";
    private static final String MAX_CAPACITY = "maxWorkers";

    private static final String OS_LINUX = "linux";
    private static final String OS_WINDOWS = "windows";

    private static final String WORKERS = "workers";
    private static final String OPERATING_SYSTEM = "operatingSystem";
    private static final String STATE = "state";
    private static final String IDLE = "idle";
    private static final String BUSY = "busy";
    private static final String SECONDS_IDLE = "secondsIdle";

    /**
     * Serialized JSON built by create, or an empty string when the map was null;
     * getOutputForDisplay returns it unchanged.
     */
    private final String fOutput;

    private ResizeStatusResultsJSON(String output) {
        fOutput = output;
    }

    /**
     * Create a ResizeStatusResultsJSON object from a map of Resize Status Data.
     * @param resizeInfoMap Map of JobManagerNodeInfo to Resize Status data for that JobManager.
     * @return Newly created ResizeStatusResultsJSON object.
     */
    public static MDCSCommandResults create(Map<JobManagerNodeInfo, ResizeInfo> resizeInfoMap) {
        // A null map yields empty output rather than a JSON document with an empty array.
        String output = "";
        if (resizeInfoMap != null) {
            JsonObject obj = new JsonObject();
            JsonArray jmArray = new JsonArray();
            // The order of the job manager array follows the map's own iteration order.
            for (Map.Entry<JobManagerNodeInfo, ResizeInfo> entry : resizeInfoMap.entrySet()) {
                jmArray.add(getJsonObject(entry.getKey(), entry.getValue()));
            }
            obj.add(JOB_MANAGERS, jmArray);
            Gson gson = new Gson();
            output = gson.toJson(obj);
        }

        return new ResizeStatusResultsJSON(output);
    }

    private static JsonObject getJsonObject(JobManagerNodeInfo nodeInfo, ResizeInfo info) {
        JsonObject obj = new JsonObject();
        obj.addProperty(NAME, nodeInfo.getName());
        obj.addProperty(HOST, nodeInfo.getHostName());
        // With no resize data the object carries only name and host, with no capacity or workers
        // keys.
        if (info == null) {
            return obj;
        }
        obj.add(DESIRED_CAPACITY, getJsonObject(info.getDesiredCapacity()));
        obj.add(MAX_CAPACITY, getJsonObject(info.getMaxCapacity()));

        // Get a list of workers from the JobManager and append them to the results
        JsonArray workersArray = new JsonArray();
        for (WorkerStatus workerStatus : info.getWorkerStatuses()) {
            workersArray.add(getJsonObject(workerStatus));
        }
        obj.add(WORKERS, workersArray);
        return obj;
    }

    /**
     * Index 0 of the array is the Linux count and index 1 the Windows count.
     */
    private static JsonObject getJsonObject(int[] capacities) {
        // Ensure that we have values for each required operating system
        capacities = Arrays.copyOf(capacities, 2);

        JsonObject obj = new JsonObject();
        obj.addProperty(getOperatingSystemJSONKey(OperatingSystem.LINUX), capacities[0]);
        obj.addProperty(getOperatingSystemJSONKey(OperatingSystem.WINDOWS), capacities[1]);
        return obj;
    }

    /**
     * Only LINUX and WINDOWS map to keys. MAC or any other value throws IllegalArgumentException,
     * which escapes from create, so one such worker stops the whole result from being built.
     */
    private static String getOperatingSystemJSONKey(OperatingSystem operatingSystem) {
        switch (operatingSystem) {
        case LINUX:
            return OS_LINUX;
        case WINDOWS:
            return OS_WINDOWS;
        case MAC:
            throw new IllegalArgumentException("Unsupported operating system: " + operatingSystem);
        default:
            throw new IllegalArgumentException("Unknown operating system: " + operatingSystem);
        }
    }

    private static JsonObject getJsonObject(WorkerStatus workerStatus) {
        JsonObject obj = new JsonObject();
        obj.addProperty(NAME, workerStatus.getName());
        obj.addProperty(HOST, workerStatus.getHost());
        obj.addProperty(OPERATING_SYSTEM, getOperatingSystemJSONKey(workerStatus.getOperatingSystem()));
        // Any state other than IDLE is reported as busy.
        obj.addProperty(STATE, workerStatus.getState() == State.IDLE ? IDLE : BUSY);
        // Ensure that secondsIdle is never reported as negative - we show it as 0 if applicable
        obj.addProperty(SECONDS_IDLE, Long.valueOf(Math.max(0, workerStatus.getIdleTimeNanos() / 1000000000)));
        return obj;
    }

    @Override
    public String getOutputForDisplay() {
        return fOutput;
    }

    @Override
    public WarningAndNoteInfo getWarnings() {
        // This result type has no warnings or notes to attach.
        return null;
    }

    @Override
    public String getPostRunDescription() {
        return null;
    }

}
