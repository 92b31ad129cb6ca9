package com.mathworks.toolbox.distcomp.ui.profile.model;

import java.util.Date;

/**
 * Immutable class for encoding validation results.
 *
 */
public class ValidationEventData {
    
    // Name of profile associated with the validation event
    private final String fProfileName; 
    
    // The specific suite of validation tests if the event represents the start
    // of a validation
    private final ValidationSuite fSuite;
    
    // The stage that has been updated
    private final ValidationStage fStage;
    
    // The results of this stage
    private final ValidationResults fResults;
    
    // The time at which the validation event was fired
    private final Date fTimestamp;
    
    /**
     * Every factory goes through this constructor. A ValidationResults is always built, even from
     * all-null parts, so getResults never returns null.
     */
    private ValidationEventData(String profileName,
                                ValidationSuite suite,
                                ValidationStage stage,
                                ValidationStatus result,
                                String message,
                                String identifier,
                                String detailError,
                                String cause,
                                Date time)
    {
        fProfileName = profileName;
        fSuite       = suite;
        fStage       = stage;
        fResults     = new ValidationResults(result, message, identifier, detailError, cause);
        // The time is only non-null for stage events. Started and finished events carry no
        // timestamp.
        fTimestamp   = time;
    }
    
    /**
     * Factory method to aid in building an event that signals the start of validation.
     * 
     * @param profileName
     * @param suite
     * @return
     */
    public static ValidationEventData createValidationStartedEvent(String profileName,
                                                                   ValidationSuite suite)
    {
        // A started event is the only kind with a suite. Its stage is null and its status is
        // RUNNING.
        return new ValidationEventData(profileName, suite, null, ValidationStatus.RUNNING, null, null, null, null, null);
    }
    
    /**
     * Factory method to aid in building an event that signals the end of validation.
     * 
     * @param profileName
     * @param result
     * @return
     */
    public static ValidationEventData createValidationFinishedEvent(String profileName,
                                                                    ValidationStatus result)
    {
        // A finished event has both suite and stage null. Listeners tell it apart by which handler
        // receives it, not by its fields.
        return new ValidationEventData(profileName, null, null, result, null, null, null, null, null);
    }
    
    /**
     * Factory method to aid in building an event that signals a stage's results.
     * 
     * @param profileName
     * @param stage
     * @param result
     * @param message
     * @param identifier
     * @param detailError
     * @param cause
     * @param time
     * @return
     */
    public static ValidationEventData createValidationStageEvent(String profileName,
                                                                 ValidationStage stage,
                                                                 ValidationStatus result,
                                                                 String message,
                                                                 String identifier,
                                                                 String detailError,
                                                                 String cause,
                                                                 Date time)
    {
        // A stage event has a null suite. The suite is available only from the matching started
        // event.
        return new ValidationEventData(profileName, null, stage, result, message, identifier, detailError, cause, time);
    }

    /**
     * The profile name associated with the validation.
     * 
     * @return
     */
    public String getProfileName() {
        return fProfileName;
    }

    /**
     * The validation suite that was run to produce this event.
     * 
     * @return
     */
    public ValidationSuite getSuite() {
        return fSuite;
    }

    /**
     * The validation stage to which this event pertains.
     * 
     * @return
     */
    public ValidationStage getStage() {
        return fStage;
    }

    /**
     * The actual result of the validation stage.
     * 
     * @return
     */
    public ValidationResults getResults() {
        return fResults;
    }
    
    /**
     * The time at which the event was fired.
     * 
     * @return
     */
    public Date getTimestamp() {
        return fTimestamp;
    }
    
}
