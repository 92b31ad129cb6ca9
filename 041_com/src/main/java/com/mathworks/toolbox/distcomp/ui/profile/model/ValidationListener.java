package com.mathworks.toolbox.distcomp.ui.profile.model;

/**
 * Interface to define a class that will update when validation is ongoing.
 */
public interface ValidationListener {
    /**
     * Handles validation requested event. The event indicates that a new validation
     * request has been made.
     * @param eventData data about the validation request event
     */
    void handleValidationRequested(ValidationEventData eventData);

    /**
     * Handles validation started event. The event indicates that the validation
     * operation has started.
     * @param eventData data about the validation started event
     */
    void handleValidationStarted(ValidationEventData eventData);

    /**
     * Handles validation finished event. The event indicates that the validation
     * operation has finished.
     * @param eventData data about the validation finished event
     */
    void handleValidationFinished(ValidationEventData eventData);

    /**
     * Handles validation results for a particular stage being received. The
     * event indicates that the results of a particular stage are available.
     * @param eventData data about the stage update event
     */
    void handleValidationStageUpdated(ValidationEventData eventData);
}
