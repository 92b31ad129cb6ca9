/*
 * Runs a user action against services. On the event dispatch thread it asks the request creator
 * for an ActionRequest, stops if the user cancelled, and then hands submission to a new background
 * thread. That thread submits the requests through the client monitor, registers an update
 * listener that removes itself when done, and queues the request's status update back on the
 * dispatch thread. The submission listener is told of each stage, and responses reach the response
 * handler on the dispatch thread once the update finishes.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.action;

import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.SubmissionProgressListener;
import com.mathworks.toolbox.distcomp.admincenter.services.model.UpdateProgressListener;
import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceRequest;
import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceRequestResponse;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.Icon;

public class ServiceAction extends ModuleAction {

    private final ActionRequestCreator fRequestCreator;
    private final ClientMonitor fMonitor;
    private final ResponseHandler fResponseHandler;
    private final SubmissionProgressListener fProgressListener;
    private final SystemErrorHandler fErrorHandler;

    public ServiceAction(final String text, 
                         final TargetSource targetSource,
                         final String componentName,
                         final ActionRequestCreator requestCreator,
                         final ResponseHandler responseHandler, 
                         final ClientMonitor monitor,
                         final SubmissionProgressListener progressListener,
                         final SystemErrorHandler errorHandler) {
        this(text, null, targetSource, componentName, requestCreator, responseHandler,
                monitor, progressListener, errorHandler);
    }

    public ServiceAction(final String text, 
                         final Icon icon,
                         final TargetSource targetSource,
                         final String componentName,
                         final ActionRequestCreator requestCreator,
                         final ResponseHandler responseHandler, 
                         final ClientMonitor monitor,
                         final SubmissionProgressListener progressListener,
                         final SystemErrorHandler errorHandler) {
        super(text, icon, targetSource, componentName);

        assert requestCreator != null : "requestCreator may not be null.";
        assert monitor != null : "monitor may not be null.";
        assert responseHandler != null : "responseHandler may not be null.";
        assert progressListener != null : "progressListener may not be null.";
        assert errorHandler != null : "errorHandler may not be null.";

        fErrorHandler = errorHandler;
        fProgressListener = progressListener;
        fResponseHandler = responseHandler;
        fRequestCreator = requestCreator;
        fMonitor = monitor;
    }

    public void actionPerformed(final ActionEvent event) {
        assert EventQueue.isDispatchThread() : "Must be called on dispatch thread.";
        
        final ActionRequest actionRequest = fRequestCreator.createActionServiceRequest(event, fMonitor, getTargetSource(), fErrorHandler);
        // Cancelling returns before submissionStarting, so no progress is reported for a cancelled
        // action.
        if (actionRequest.isUserCancelled()) {
            return;
        }
        final Collection<ServiceRequest> requests = actionRequest.getServiceRequests();
        
        // This is reported on the dispatch thread, before the worker thread exists.
        fProgressListener.submissionStarting(event); 
        
            
        final Runnable submissionTask = new Runnable() {
            public void run() {
                Collection<ServiceRequestResponse> responses = null;
                // A null or empty request collection skips submission, but the update below still
                // runs. Responses then stay null and the response handler is not called.
                final boolean submissionNeeded = (requests != null) && (!requests.isEmpty());

                if (submissionNeeded) {
                    fProgressListener.serviceRequestStarting(event, requests);
                    try {
                        responses = fMonitor.submitServiceRequests(requests);
                    } finally {
                        fProgressListener.serviceRequestCompleted(event, responses);
                    }
                }
                
                // A final copy lets the anonymous listener capture the value.
                final Collection<ServiceRequestResponse> finalResponses = responses;

                final UpdateProgressListener updateProgressListener = new UpdateProgressListener() {

                    public void updateStarted(final boolean success) {
                        // Only a successful start is reported, along with the kind of update the
                        // request asked for.
                        if (success) {
                            fProgressListener.updateStarted(event, actionRequest.getUpdateAction());
                        }
                    }

                    public void updateFinished(final boolean success) {
                        // Responses are handed over on the dispatch thread after the update
                        // finishes, so handler code can touch Swing components.
                        EventQueue.invokeLater(new Runnable() {
                            public void run() {
                                if (submissionNeeded) {
                                    fResponseHandler.handleResponses(event, finalResponses);
                                }
                            }
                        });
                        
                        // Remove ourself as a listener so that repeated ServiceActions
                        // do not stack up update progress listeners.
                        fMonitor.removeUpdateProgressListener(this);
                    }

                    // This reports both the update and the whole submission complete; the response
                    // handler runs separately, from updateFinished.
                    public void updateFinishing() {
                        fProgressListener.updateCompleted(event);
                        fProgressListener.submissionCompleted(event);                        
                    }
                };
                                
                // The listener is registered before the update is queued, so it cannot miss the
                // update's start.
                fMonitor.addUpdateProgressListener(updateProgressListener);                
                    
                // Start the next update on the event dispatch thread.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        actionRequest.startUpdate();
                    }
                });
                

            }
        };
        // Submission runs on its own thread, so the dispatch thread is not blocked while requests
        // are sent.
        Thread submissionTaskThread = new Thread( submissionTask );
        submissionTaskThread.start();
    } //actionPerformed

}
