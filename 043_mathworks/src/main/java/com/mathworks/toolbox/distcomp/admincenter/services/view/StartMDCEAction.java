package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.jidesoft.wizard.WizardDialog;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ActionRequest;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ActionRequestCreator;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ResponseHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ServiceAction;
import com.mathworks.toolbox.distcomp.admincenter.services.action.SystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.TargetSource;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.StartMDCEWizardModel;
import com.mathworks.toolbox.distcomp.admincenter.services.model.SubmissionProgressListener;
import com.mathworks.toolbox.distcomp.admincenter.services.view.wizard.StartMDCEWizardDialog;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceRequest;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This action starts the MDCE service on selected machines.
 */
public class StartMDCEAction extends ServiceAction {

    /**
     * Constructor.
     * @param allowableStatuses The set of service statuses for which to enable the
     * action.
     * @param tSource The source of management targets for this action to affect
     * @param title The title of this action, as seen by the user.
     * @param responseHandler A handler the responses from the server implement.
     * @param clientCache A response from the server may include data which is exposed
     * in the client.  Therefore the MDCA Client which is responding to data
     * returned from the server must be passed.  It is the action's job to funnel
     * data to it.
     * @param submissionListener A handler that may listen to the event fired when
     * this action starts submitting service requests and when all service requests
     * have completed.  Useful in that is is invoked before and after operations
     * which may take a while so the UI can disable various actions.
     */
    public StartMDCEAction(String allowableStatuses,
                           TargetSource tSource,
                           String title,
                           ResponseHandler responseHandler,
                           ClientMonitor clientCache,
                           SubmissionProgressListener submissionListener,
                           SystemErrorHandler systemErrorHandler) {
        super(allowableStatuses,
              tSource,
              title,
              new StartMDCEActionRequestCreator(),
              responseHandler,
              clientCache,
              submissionListener,
              systemErrorHandler);
    }

    /**
     * Shows the start wizard. The returned request only carries the cancelled flag, because its
     * service request list is always empty.
     */
    private static class StartMDCEActionRequestCreator implements ActionRequestCreator {
        public ActionRequest createActionServiceRequest(final ActionEvent evt,
                                                        final ClientMonitor clientCache,
                                                        final TargetSource tSource,
                                                        final SystemErrorHandler systemErrorHandler) {

            // Assigned only after the wizard closes.
            boolean cancelled;

            //For now, just show a dialog presenting some options.
            final List<String> hosts = new ArrayList<String>();
            // One host name per target, in target order, with duplicates kept.
            for (ServiceInfo serviceInfo : tSource.getTargets()){
                hosts.add(serviceInfo.getHostName());
            }

            // The client's base port seeds the wizard model, along with the host names.
            final StartMDCEWizardModel dataModel = new StartMDCEWizardModel(hosts, clientCache.getBaseport());
            final WizardDialog dialog = new StartMDCEWizardDialog(dataModel);
            // Centred on its own owner. The frame from the action event is not used here.
            dialog.setLocationRelativeTo(dialog.getOwner());
            dialog.setVisible(true);
            // A dialog result of -1 means the wizard was cancelled
            cancelled = dialog.getDialogResult() == -1;
            // Nothing is ever added to this list, so the action submits no service requests of its
            // own.
            final Collection<ServiceRequest> serviceRequestList = new ArrayList<ServiceRequest>();
            return new ActionRequest(clientCache, cancelled, serviceRequestList, systemErrorHandler);
        }
    }
}
