/*
 * Receives the responses to submitted service requests together with the event that triggered
 * them.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.action;

import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceRequestResponse;

import java.awt.event.ActionEvent;
import java.util.Collection;

public interface ResponseHandler {
    void handleResponses(ActionEvent event, Collection<ServiceRequestResponse> response);
}
