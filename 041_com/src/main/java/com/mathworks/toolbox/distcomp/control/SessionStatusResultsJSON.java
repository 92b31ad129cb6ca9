package com.mathworks.toolbox.distcomp.control;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.ClientSessionInfo;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.util.Map;
import java.util.Set;

/**
 * Holds the finished JSON text, for example
 * {"jobManagers":[{"name":"a","host":"h","clientSessions":[{"sessionid":"s","listeners":["l"]}]}]}.
 */
final class SessionStatusResultsJSON implements DisplayableResults {

    private static final long serialVersionUID = 0L;

    private static final String JOB_MANAGERS = "jobManagers";
    private static final String NAME = "name";
    private static final String HOST = "host";
    private static final String SESSION_ID = "sessionid";
    private static final String LISTENERS = "listeners";
    private static final String CLIENT_SESSIONS = "clientSessions";

    private final String fOutput;

    /**
     * Method to get the output for display.
     *
     * @return the status of the job managers in JSON format.
     */
    @Override
    public String getOutputForDisplay() {
        return fOutput;
    }

    /**
     * No warnings to show for this command.
     *
     * @return null.
     */
    @Override
    public WarningAndNoteInfo getWarnings() {
        return null;
    }

    /**
     * No post run description
     *
     * @return null
     */
    @Override
    public String getPostRunDescription() {
        return null;
    }

    private SessionStatusResultsJSON(String output) {
        fOutput = output;
    }

    /**
     * Method to create the JSON formatted string with the status of the job managers.
     *
     * @param jobManagerMap The map containing the job manager and the corresponding client session info.
     *
     * @return The command result.
     */
    public static MDCSCommandResults create(Map<JobManagerNodeInfo, ClientSessionInfo> jobManagerMap) {
        // Create the gson object for the job manager.
        final JsonObject jobManagerJsonObject = new JsonObject();
        final JsonArray jobManagerArray = new JsonArray();
        // Entries follow HashMap iteration order, so the order of job managers in the output is
        // unspecified.
        for (Map.Entry<JobManagerNodeInfo, ClientSessionInfo> jobManagerMapEntry : jobManagerMap.entrySet()) {
            // Create a json object that contains the info about the job manager and its client sessions.
            final JsonObject jobManagerAndClientSessionJSONObect =
                    getJsonObject(jobManagerMapEntry.getKey(), jobManagerMapEntry.getValue());
            jobManagerArray.add(jobManagerAndClientSessionJSONObect);
        }
        // Add the job manager array.
        jobManagerJsonObject.add(JOB_MANAGERS, jobManagerArray);
        // Format in JSON
        final String outputJSON = new Gson().toJson(jobManagerJsonObject);

        return new SessionStatusResultsJSON(outputJSON);
    }

    /**
     * A method to return a json object with the information about the job managers and their client session.
     *
     * @param jobManagerNodeInfo The job manager node info, may be null if it could not be obtained.
     * @param clientSessionInfo The client session info, may be null if it could not be obtained.
     *
     * @return The jsonObject.
     */
    private static JsonObject getJsonObject(JobManagerNodeInfo jobManagerNodeInfo, ClientSessionInfo clientSessionInfo) {
        // Extract the required information from the JobManagerNodeInfo object.
        final JsonObject jobManagerJsonObject = new JsonObject();
        // Without node info the object has no name or host, only clientSessions.
        if (jobManagerNodeInfo != null) {
            jobManagerJsonObject.addProperty(NAME, jobManagerNodeInfo.getName());
            jobManagerJsonObject.addProperty(HOST, jobManagerNodeInfo.getHostName());
        }
        // Extract required information from the ClientSessionInfo object.
        final JsonArray clientSessionJsonArray = new JsonArray();
        // Null session info still produces an empty clientSessions array, so every job manager
        // object has that key.
        if (clientSessionInfo != null) {
            for (Map.Entry<String, Set<String>> clientSessionEntry : clientSessionInfo.getClientSessions().entrySet()) {
                final JsonObject clientSessionJsonObject = new JsonObject();
                final JsonArray listenerJsonArray = new JsonArray();
                for (String entry : clientSessionEntry.getValue()) {
                    listenerJsonArray.add(new JsonPrimitive(entry));
                }
                // JsonObject keeps insertion order, so sessionid is written before listeners.
                clientSessionJsonObject.addProperty(SESSION_ID, clientSessionEntry.getKey());
                clientSessionJsonObject.add(LISTENERS, listenerJsonArray);
                clientSessionJsonArray.add(clientSessionJsonObject);
            }
        }
        jobManagerJsonObject.add(CLIENT_SESSIONS, clientSessionJsonArray);

        // Return the json object.
        return jobManagerJsonObject;
    }

}
