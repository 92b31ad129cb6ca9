package com.mathworks.toolbox.distcomp.ui.profile.model;

import java.util.Date;

/**
 * Class for holding events for changes to a ValidationListener.
 */
public class ValidationEventData {

    /**
     * All fields are final. Each factory fills a different subset and leaves the rest null.
     */
    private final String fProfileName;
    private final ValidationSuite fSuite;
    private final ValidationStage fStage;
    private final ValidationResults fResults;
    private final Date fTimestamp;

    /**
     * Private, so events are built only through the factories. A ValidationResults is always
     * created, even when every part of it is null.
     */
    private ValidationEventData(String profileName, ValidationSuite suite,
                                ValidationStage stage, ValidationStatus status,
                                String description, String details, String commandWindowOutput,
                                String errorReport, String debugLog, Date timestamp) {
        
        this.fProfileName = profileName;
        this.fSuite = suite;
        this.fStage = stage;
        this.fResults = new ValidationResults(status, description, details,
            commandWindowOutput, errorReport, debugLog);
        this.fTimestamp = timestamp;
    }

    /**
     * Create an event when a validation was requested.
     */
    public static ValidationEventData createValidationRequestedEvent(String profileName, ValidationSuite suite) {
        // Stage, timestamp and results status are all null, so getResults() is non-null but holds
        // only nulls.
        return new ValidationEventData(profileName, suite, null, null, null, null, null, null, null, null);
    }

    /**
     * Create an event when a validation operation in this profile has
     * started.
     */
    public static ValidationEventData createValidationStartedEvent(String profileName, ValidationSuite suite) {
        // Status is RUNNING. Stage and timestamp are null.
        return new ValidationEventData(profileName, suite, null, ValidationStatus.RUNNING,
                null, null, null, null, null, null);
    }

    /**
     * Create an event when a validation operation in this profile has
     * finished.
     */
    public static ValidationEventData createValidationFinishedEvent(String profileName, ValidationStatus status) {
        // Suite is null, unlike the requested and started events.
        return new ValidationEventData(profileName, null, null, 
                status, null, null, null, null, null, null);
    }

    /**
     * Create an event when a single validation stage in this profile has
     * finished.
     */
    public static ValidationEventData createValidationStageEvent(String profileName, ValidationStage stage,
                                                                 ValidationStatus status, 
                                                                 String description, String details, String commandWindowOutput,
                                                                 String errorReport, String debugLog, Date timestamp) {
        // The only kind that carries a stage, detail texts and a timestamp.
        return new ValidationEventData(profileName, null, stage, 
            status, description, details, commandWindowOutput, errorReport, debugLog, timestamp);
    }

    /**
     * @return the name of the profile to be validated.
     */
    public String getProfileName() {
        return fProfileName;
    }

    /**
     * @return the validation suite to be run (null for finished and stage events).
     */
    public ValidationSuite getSuite() {
        return fSuite;
    }
    
    /**
     * @return the current validation stage to be validated.
     */
    public ValidationStage getStage() {
        return fStage;
    }

    /**
     * @return the results of the validation operation.
     */
    public ValidationResults getResults() {
        return fResults;
    }

    /**
     * @return the timestamp of the validation operation result.
     */
    public Date getTimestamp() {
        return fTimestamp;
    }
}
