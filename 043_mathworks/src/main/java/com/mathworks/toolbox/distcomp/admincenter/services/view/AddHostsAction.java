package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ActionRequest;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ActionRequestCreator;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ResponseHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ServiceAction;
import com.mathworks.toolbox.distcomp.admincenter.services.action.SystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.TargetSource;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ServiceRequestException;
import com.mathworks.toolbox.distcomp.admincenter.services.model.SubmissionProgressListener;
import com.mathworks.toolbox.distcomp.admincenter.services.model.UpdateVetoer;
import com.mathworks.toolbox.distcomp.control.serviceinfo.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.WorkerServiceInfo;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * This class provides an {@link ActionRequest} that adds a set of hosts to the
 * service manager.
 */
class AddHostsAction extends ServiceAction {

    /**
     * Constructs the action.
     *
     * @param targetSource  provides the hostname and port of the service
     * manager that the request must be sent to.
     * @param serviceName   the name of the service that must be operated on
     * when the request is sent.
     * @param responseHandler displays the response once the request has been
     * processed.
     * @param monitor   used to notify this action when the service state has
     * been altered.
     * @param listener  used to update the UI with the progress of this action.
     * @param errorHandler handles any error encountered when trying to perform
     * this action.
     */
    public AddHostsAction(TargetSource targetSource,
                          String serviceName,
                          ResponseHandler responseHandler,
                          ClientMonitor monitor,
                          SubmissionProgressListener listener,
                          SystemErrorHandler errorHandler) {

        super(ResourceStatics.sRes.getString("module.hosts.action.add"),
              targetSource,
              serviceName,
              new AddHostsRequestCreator(),
              responseHandler,
              monitor,
              listener,
              errorHandler);
    }


    /**
     * This class creates {@link ActionRequest} objects that adds a set of
     * hosts to the service manager.
     */
    private static class AddHostsRequestCreator implements ActionRequestCreator {

        /**
         * Prompts the user for the hosts to be added.
         */
        public ActionRequest createActionServiceRequest(ActionEvent event,
                                                        final ClientMonitor monitor,
                                                        TargetSource targetSource,
                                                        final SystemErrorHandler errorHandler) {
            // The result is read straight after show(), so the dialog must block until the user
            // closes it.
            final AddHostsDialog dialog = new AddHostsDialog(MJAbstractAction.getFrame(event));
            dialog.pack();
            dialog.setLocationRelativeTo(dialog.getOwner());
            dialog.show();
            if (dialog.isCancelled()) {
                // Cancelling still returns a request, never null. It passes true as the second
                // argument where the accepted path passes false.
                return new ActionRequest(monitor, true, null, errorHandler);
            } else {
                // Copied into a final local so the anonymous request below can use it.
                final String[] hosts = dialog.getValue();

                return new ActionRequest(monitor, false, null, errorHandler) {
                    public void startUpdate() {
                        try {
                            // The vetoer gets the same host array, so it can tell the requested
                            // hosts from any others that turn up.
                            monitor.addHosts(Arrays.asList(hosts),
                                             new AddHostsVetoer((Frame) dialog.getOwner(),
                                                                monitor, hosts));
                        } catch (ServiceRequestException exception) {
                            // A failed request goes to the error handler instead of out of
                            // startUpdate.
                            errorHandler.handleError(exception);
                        }
                    }

                    public UpdateAction getUpdateAction() {
                        return UpdateAction.ADD_HOSTS;
                    }
                };
            }
        }


        /**
         * Used to veto a snapshot update if any services have been added
         * that were not part of those originally requested to be added.
         */
        class AddHostsVetoer implements UpdateVetoer {

            private final Frame fFrame;
            private final ClientMonitor fMonitor;
            private final String[] fRequestedHosts;

            /**
             * Constructs the vetoer.
             *
             * @param frame the frame used to parent any vetoer dialog.
             * @param monitor provides the current service state.
             * @param requestedHosts the hosts that have been requested to be added.
             */
            public AddHostsVetoer(Frame frame, ClientMonitor monitor, String[] requestedHosts) {
                fFrame          = frame;
                fMonitor        = monitor;
                fRequestedHosts = requestedHosts;
            }

            //Only asks the user when new hosts appear that were not
            //requested to be added
            public boolean isUpdateOkay(Collection<ServiceInfo> newServices) {
                //Get the current service state
                List<MDCSServiceInfo> hosts   = fMonitor.getHostTableModel().getInfoList();
                // "New" means not already in the monitor's tables when the update arrives.
                // Matching uses the services' equals().
                List<JobManagerServiceInfo> jms = fMonitor.getJobManagerTableModel().getInfoList();
                List<WorkerServiceInfo> workers = fMonitor.getWorkerTableModel().getInfoList();

                //Identify those services that are not part of the current
                //state
                ArrayList<MDCSServiceInfo> newHosts            = new ArrayList<MDCSServiceInfo>();
                ArrayList<JobManagerServiceInfo> newJobManagers = new ArrayList<JobManagerServiceInfo>();
                ArrayList<WorkerServiceInfo> newWorkers        = new ArrayList<WorkerServiceInfo>();
                // Each new service goes into at most one list, because the first matching type
                // ends the loop body.
                for(ServiceInfo newService : newServices) {
                    if (newService instanceof MDCSServiceInfo && !hosts.contains(newService)) {
                        //new host service
                        newHosts.add((MDCSServiceInfo) newService);
                        continue;
                    }
                    if (newService instanceof JobManagerServiceInfo && !jms.contains(newService)) {
                        //new Job Manager
                        newJobManagers.add((JobManagerServiceInfo) newService);
                        continue;
                    }
                    if (newService instanceof WorkerServiceInfo && !workers.contains(newService)) {
                        //new Worker
                        newWorkers.add((WorkerServiceInfo) newService);
                    }
                }

                //If the new services contain a host that was not originally
                //requested to be added, then confirm that the user wishes to
                //add these services
                HashSet<String> requestedHosts = new HashSet<String>(Arrays.asList(fRequestedHosts));
                // Only an unrequested host triggers the prompt. New job managers or workers on
                // their own never do.
                for(MDCSServiceInfo newHost : newHosts) {
                    if (!requestedHosts.contains(newHost.getHostName())) {
                        // The dialog lists every new service, the requested ones included, not
                        // just the host that triggered it.
                        return showConfirmDialog(newHosts,
                                                 newJobManagers,
                                                 newWorkers);
                    }
                }

                return true;
            }

            /**
             * Prompts the user to check that the services displayed in the
             * list should be added.
             *
             * @param newHosts the new host services.
             * @param newJobManagers the new Job Manager services.
             * @param newWorkers the new Worker services.
             * @return true if the user confirms they wish to add the
             * services, otherwise false.
             */
            private boolean showConfirmDialog(ArrayList<MDCSServiceInfo> newHosts,
                                              ArrayList<JobManagerServiceInfo> newJobManagers,
                                              ArrayList<WorkerServiceInfo> newWorkers) {
                AddHostsConfirmDialog dialog = new AddHostsConfirmDialog(fFrame,
                                                                         newHosts,
                                                                         newJobManagers,
                                                                         newWorkers);
                dialog.pack();
                dialog.setLocationRelativeTo(fFrame);
                dialog.show();
                // Anything other than a cancel counts as confirming, so the update goes ahead.
                return !dialog.isCancelled();
            }
        }
    }
}
