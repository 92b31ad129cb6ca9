/*
 * Holds what one user action produced: the service requests to submit, whether the user cancelled,
 * and the monitor and error handler used afterwards to start a status update. ServiceAction reads
 * the cancel flag and the requests, then calls startUpdate on the event dispatch thread.
 * Subclasses can override getUpdateAction to report a different kind of update.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.action;

import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ServiceRequestException;
import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceRequest;

import java.util.Collection;

public class ActionRequest {

    public enum UpdateAction {
        UPDATE,
        ADD_HOSTS,
        REMOVE_HOSTS;
    }

    private final ClientMonitor fMonitor;
    private final boolean fIsCancelled;
    private final Collection<ServiceRequest> fServiceRequests;
    private final SystemErrorHandler fErrorHandler;

    /**
     * The unchecked cast only fixes the element type for reading; the same collection reference is
     * stored as given.
     */
    @SuppressWarnings("unchecked")
    public ActionRequest(ClientMonitor monitor, boolean isCancelled, Collection<? extends ServiceRequest> serviceRequests, SystemErrorHandler errorHandler) {
        assert monitor != null : "Monitor may not be null.";
        assert errorHandler != null : "ErrorHandler may not be null.";

        fMonitor = monitor;
        fIsCancelled = isCancelled;
        fServiceRequests = (Collection<ServiceRequest>) serviceRequests;
        fErrorHandler = errorHandler;
    }

    public final Collection<ServiceRequest> getServiceRequests() {
        return fServiceRequests;
    }

    public final boolean isUserCancelled() {
        return fIsCancelled;
    }

    public void startUpdate() {
        try {
            // A ServiceRequestException from the monitor goes to the error handler rather than
            // back to the caller.
            fMonitor.startUpdate(true);
        } catch (final ServiceRequestException exception) {
            getErrorHandler().handleError(exception);
        }
    }

    public UpdateAction getUpdateAction() {
        return UpdateAction.UPDATE;
    }

    protected SystemErrorHandler getErrorHandler() {
        return fErrorHandler;
    }

}
