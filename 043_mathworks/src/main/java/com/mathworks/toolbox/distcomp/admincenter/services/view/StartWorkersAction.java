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
import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.NoValidMDCSHostnameException;
import com.mathworks.toolbox.distcomp.control.servicerequest.WorkerServiceRequest;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

/**
 * This action allows the user to start additional worker processes
 * on a job manager.
 */
public class StartWorkersAction extends ServiceAction {
    /**
     * Create a new action to start additional worker processes
     * @param source source from which we can get target services (should be a job manager)
     */
    public StartWorkersAction( String title, 
                               TargetSource source, 
                               String helpId, 
                               ResponseHandler responseHandler, 
                               ClientMonitor monitor,
                               SubmissionProgressListener errorCheck,
                               SystemErrorHandler sysErrorHandler ) {
        // The request creator opens the dialog and turns its answer into the requests this action
        // submits.
        super( title, source, helpId, new StartWorkersRequestCreator(), responseHandler, monitor, errorCheck, sysErrorHandler );
    }
    
    /**
     * This class creates an ActionRequest object that contains one start worker request for each worker
     * processes selected in the dialog.
     */
    private static class StartWorkersRequestCreator implements ActionRequestCreator {

        /**
         * Opens the start workers dialog and builds one start request per worker. If the dialog is
         * cancelled, it returns a cancelled ActionRequest with no requests.
         */
        public ActionRequest createActionServiceRequest(   ActionEvent event,
                                                            ClientMonitor monitor,
                                                            TargetSource source,
                                                            SystemErrorHandler sysErrorHandler ) {
            // Open the start worker dialog
            final StartWorkersDialog dialog = new StartWorkersDialog( MJAbstractAction.getFrame( event ), monitor, source );
            dialog.pack();
            dialog.setLocationRelativeTo( dialog.getOwner() );
            // The result is read right after this call, so it must return only once the dialog has
            // closed.
            dialog.show();
  
            // Generate the resulting action request
            final Collection requests = new ArrayList();
            
            // When cancelled, the collection stays empty but an ActionRequest is still returned.
            if ( ! dialog.isCancelled() ) {
                
                final StartWorkersDialog.StartWorkersInfo reply = dialog.getValue();
                
                // Get the job manager name - the start workers call requires this
                final String jmName = reply.getJobManager().getServiceName();
                
                // Get the job manager mdcs hostname, if one has been set
                String jmMdcsHostname = reply.getJobManager().getHostName();
                // The plain host name is the fallback. A missing MDCS hostname is only logged and
                // does not stop the workers from starting.
                try {                    
                    jmMdcsHostname = reply.getJobManager().getMDCSHostName();
                } catch ( NoValidMDCSHostnameException e ) {
                    PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Could not retrieve jm mdcs hostname.", e );
                }
                
                for( MDCSServiceInfo host : reply.getHosts() ) {
                    // One request per worker on each host. For example, 3 hosts with 2 workers per
                    // node gives 6 requests. No hosts, or 0 workers per node, gives none.
                    for( int i = 0; i < reply.getWorkersPerNode(); i++ ) {
                        requests.add(
                            WorkerServiceRequest.createStartRequest(
                                null,
                                host.getHost(),
                                jmName,
                                jmMdcsHostname ) );
                    }
                }
            }
            
            return new ActionRequest( monitor, dialog.isCancelled(), requests, sysErrorHandler );
        }

    }


}
