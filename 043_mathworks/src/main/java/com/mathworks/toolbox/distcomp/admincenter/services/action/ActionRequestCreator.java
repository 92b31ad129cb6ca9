/*
 * Builds the ActionRequest for a triggered action from the event, the client monitor, the current
 * target source and the error handler.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.action;

import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;

import java.awt.event.ActionEvent;

public interface ActionRequestCreator {

    ActionRequest createActionServiceRequest(ActionEvent event, ClientMonitor clientMonitor, TargetSource targetSource, SystemErrorHandler errorHandler);
    
}
