/*
 * Declares the callbacks an implementer receives for the stages of submitting service requests and
 * of the update that may follow; every callback carries an ActionEvent, and some also carry the
 * requests, responses or update action involved.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.model;

import com.mathworks.toolbox.distcomp.admincenter.services.action.ActionRequest;
import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceRequest;
import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceRequestResponse;

import java.awt.event.ActionEvent;
import java.util.Collection;

/**
 * Listens to the stages of submitting service requests and the updates that follow.
 */
public interface SubmissionProgressListener {
    
    public void submissionStarting(final ActionEvent event);

    /**
     * Also receives the collection of ServiceRequest objects for this stage.
     */
    public void serviceRequestStarting(final ActionEvent event, final Collection<ServiceRequest> requests);
    
    /**
     * Also receives the collection of ServiceRequestResponse objects for this stage.
     */
    public void serviceRequestCompleted(final ActionEvent event, final Collection<ServiceRequestResponse> responses);
    
    public void submissionCompleted(final ActionEvent event);
    
    /**
     * Also receives the ActionRequest.UpdateAction for this update.
     */
    public void updateStarted(final ActionEvent event, final ActionRequest.UpdateAction action);
    
    public void updateCompleted(final ActionEvent event);
}
