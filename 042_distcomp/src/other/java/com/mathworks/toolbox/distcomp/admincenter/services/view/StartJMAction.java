/*
 * Builds a start request for a job manager on an MDCS service. The constructor gives ServiceAction
 * a StartJMActionRequestCreator; when the action fires, the creator shows a modal StartJMDialog
 * and, unless it is cancelled, reads its {name, host, password} array. From that it creates one
 * start request using the monitor's base port, registering an admin user only when a non-empty
 * password was entered. The result is always wrapped in an ActionRequest together with the
 * cancelled flag.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ActionRequest;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ActionRequestCreator;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ResponseHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ServiceAction;
import com.mathworks.toolbox.distcomp.admincenter.services.action.SystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.TargetSource;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.SubmissionProgressListener;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.control.servicerequest.JobManagerServiceRequest;
import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceRequest;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An action for starting a MATLAB JobManager under a given MDCS service.
 */
public class StartJMAction extends ServiceAction 
{
    /**
     * serviceName becomes the action's display label (the first super argument); name is passed on
     * unchanged.
     */
    public StartJMAction(String serviceName,
                         TargetSource targetSource,
                         String name,
                         ResponseHandler responseHandler,
                         ClientMonitor monitor,
                         SubmissionProgressListener progressListener,
                         SystemErrorHandler errorHandler)
    {
        super(serviceName,
              targetSource,
              name,
              new StartJMActionRequestCreator(),
              responseHandler,
              monitor,
              progressListener,
              errorHandler);
    }
    
    private static class StartJMActionRequestCreator implements ActionRequestCreator
    {
        // 'ActionRequestCreator' contract.
        public ActionRequest createActionServiceRequest(ActionEvent e, ClientMonitor monitor, TargetSource targetSource, SystemErrorHandler errorHandler)
        {
            // Show start JobManager dialog to obtain start information.
            StartJMDialog startJMDialog = new StartJMDialog(MJAbstractAction.getFrame(e), monitor, targetSource);
            // pack sizes the dialog to its content, and it is then centred on its owner frame.
            startJMDialog.pack();
            startJMDialog.setLocationRelativeTo(startJMDialog.getOwner());
            // Blocks until the dialog is dismissed; show() is the older equivalent of
            // setVisible(true).
            startJMDialog.show();
            
            Collection<ServiceRequest> serviceRequests = new ArrayList<ServiceRequest>();
            if (!startJMDialog.isCancelled())
            {
                // Array layout: [0] job manager name String, [1] Host to start on, [2] admin
                // password char[].
                Object startJMDetails[] = (Object[])startJMDialog.getValue();

                // Exactly one request is made, whatever targets the source holds; the name and
                // host come from the dialog instead.
                JobManagerServiceRequest jobManagerServiceRequest = JobManagerServiceRequest.createStartRequest((String)startJMDetails[0], (Host)startJMDetails[1], monitor.getBaseport());
                
                char adminPassword[] = (char [])startJMDetails[2];
                
                // A null or zero-length password (e.g. an empty field) starts the job manager
                // without an admin user.
                if ( (adminPassword != null) && (adminPassword.length != 0) )
                {
                    jobManagerServiceRequest.registerAdminUser(true);
                    jobManagerServiceRequest.setAdminPassword(adminPassword);
                }
                else
                {
                    jobManagerServiceRequest.registerAdminUser(false);
                }
                
                serviceRequests.add(jobManagerServiceRequest);
            }
            // On cancel, the list is empty and the flag is true.
            return new ActionRequest(monitor, startJMDialog.isCancelled(), serviceRequests, errorHandler);
        }
    }
}
