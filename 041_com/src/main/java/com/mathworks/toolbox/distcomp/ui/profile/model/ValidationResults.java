/*
 * Holds the outcome of one validation stage as a status plus five text fields, all final and set
 * once in the constructor, then read through plain getters. ValidationEventData builds one for
 * every event it creates, so the text fields are null on requested, started and finished events,
 * and the status is null on requested events as well.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

/**
 * Class to hold results for a particular stage of validation.
 */
public class ValidationResults {

    private final ValidationStatus fStatus;
    private final String fDescription;
    private final String fDetails;
    private final String fCommandWindowOutput;
    private final String fErrorReport;
    private final String fDebugLog;

    /**
     * No argument is checked, so any of them may be null and the matching getter then returns
     * null.
     */
    public ValidationResults(ValidationStatus status, String description, String details,
                             String commandWindowOutput, String errorReport, String debugLog) {
        this.fStatus = status;
        this.fDescription = description;
        this.fDetails = details;
        this.fCommandWindowOutput = commandWindowOutput;
        this.fErrorReport = errorReport;
        this.fDebugLog = debugLog;
    }

    /**
     * @return the fStatus
     */
    public ValidationStatus getStatus() {
        return fStatus;
    }

    /**
     * @return the fDescription
     */
    public String getDescription() {
        return fDescription;
    }

    /**
     * @return the fDetails
     */
    public String getDetails() {
        return fDetails;
    }

    /**
     * @return the fCommandWindowOutput
     */
    public String getCommandWindowOutput() {
        return fCommandWindowOutput;
    }

    /**
     * @return the fErrorReport
     */
    public String getErrorReport() {
        return fErrorReport;
    }

    /**
     * @return the fDebugLog
     */
    public String getDebugLog() {
        return fDebugLog;
    }
}
