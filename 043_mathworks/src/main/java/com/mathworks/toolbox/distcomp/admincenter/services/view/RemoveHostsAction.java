/*
 * Builds the admin-center action that removes the hosts of the selected services, along with every
 * job manager on those hosts and every worker that is on them or running for a job manager there.
 * The request creator collects the selected host names and matches them against the client
 * monitor's job manager and worker tables. When any job manager or running worker would be
 * affected, it shows a confirmation dialog listing them. Unless the user cancels, it builds one
 * destroy request per matched worker and then one per matched job manager. The returned request
 * removes the hosts from the monitor in its startUpdate override.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.MBoxLayout;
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
import com.mathworks.toolbox.distcomp.control.serviceinfo.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceStatus;
import com.mathworks.toolbox.distcomp.control.serviceinfo.WorkerServiceInfo;
import com.mathworks.toolbox.distcomp.control.servicerequest.JobManagerServiceRequest;
import com.mathworks.toolbox.distcomp.control.servicerequest.WorkerServiceRequest;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

/**
 * Action labelled from the "module.action.removehosts" resource; all request building is handed to
 * the creator passed to the superclass.
 */
class RemoveHostsAction extends ServiceAction {

    RemoveHostsAction(TargetSource targets,
                      String moduleName,
                      ResponseHandler resp,
                      ClientMonitor monitor,
                      SubmissionProgressListener submissionListener,
                      SystemErrorHandler errorHandler) {
        super(ResourceStatics.sRes.getString("module.action.removehosts"),
              targets,
              moduleName,
              new RemoveHostsRequestCreator(),
              resp,
              monitor,
              submissionListener,
              errorHandler);
    }
    
    // Helper class to create the JS and JM delete requests
    private static class RemoveHostsRequestCreator implements ActionRequestCreator{

        /**
         * The cancelled flag of the returned ActionRequest comes from the dialog answer; when no
         * dialog is needed it stays false and removal goes ahead without confirmation.
         */
        public ActionRequest createActionServiceRequest(final ActionEvent e, // Used to find the owner frame
                                                        final ClientMonitor clientMonitor, // Remove hosts request sent here
                                                        final TargetSource targetSource, // Determine which hosts to remove
                                                        final SystemErrorHandler errorHandler) { // Handle errors
            
            // Step 1: gather targets to be purged
            
            // Get the JS/JM info from the target model
            ArrayList<JobManagerServiceInfo> allJMRequests = new ArrayList<JobManagerServiceInfo>();
            List<WorkerServiceInfo> allWorkerRequests = new ArrayList<WorkerServiceInfo>();
            
            // Host names, not services, drive the match, so selecting one service on a host
            // selects everything on that host; the set also drops duplicates when several selected
            // services share a host. It is final because the anonymous ActionRequest below reads
            // it.
            final Set<String> hosts = new HashSet<String>();
            for (ServiceInfo target : targetSource.getTargets()) {
                hosts.add(target.getHostName());
            }
            
            for (JobManagerServiceInfo info : clientMonitor.getJobManagerTableModel().getInfoList()) {
                if (hosts.contains(info.getHostName())) {
                    allJMRequests.add(info);
                }
            }
            for (WorkerServiceInfo info : clientMonitor.getWorkerTableModel().getInfoList()) {
                boolean onSelectedHost = hosts.contains(info.getHostName());
                // A worker on an unselected host is still taken if it is running and its job
                // manager's host is selected. Example: hosts {A}; a running worker on B whose job
                // manager is on A is taken, while an idle worker on B with the same job manager is
                // not.
                boolean assignedToJMOnSelectedHost = info.getStatus() == ServiceStatus.RUNNING && hosts.contains(info.getJobManagerHostName());
                if (onSelectedHost || assignedToJMOnSelectedHost) {
                    allWorkerRequests.add(info);
                }
            }
            
            // Check if some JS are still running
            ArrayList<WorkerServiceInfo> busyJS = new ArrayList<WorkerServiceInfo>();
            // Only running workers are named in the dialog as busy; idle matched workers are
            // destroyed without being listed.
            for(WorkerServiceInfo info : allWorkerRequests) {
                if (info.getStatus() == ServiceStatus.RUNNING) {
                    busyJS.add(info);
                }
            }

            // Step 2: if any workers found running, prompt user

            boolean cancelled = false;
            // Any matched job manager triggers the prompt, running or not, whereas workers trigger
            // it only when running; the dialog receives every matched job manager but only the
            // running workers.
            if (!busyJS.isEmpty() || !allJMRequests.isEmpty()) {
                // Found some busy JS or JMs, pop dialog to ask for confirmation
                Frame topFrame = MJAbstractAction.getFrame(e);
                RemoveHostsDialog dialog = new RemoveHostsDialog(topFrame, allJMRequests, busyJS);
                dialog.pack();
                dialog.setLocationRelativeTo(dialog.getOwner());
                dialog.show();
                
                // Read after show, so the user's answer decides whether any destroy request is
                // built.
                cancelled = dialog.isCancelled();
            }
            
            // Step 3: if we've not cancelled, create the requests for the JS and JM

            // Create destroy requests for all the selected hosts
            Collection destroyRequests = new ArrayList();
            // On cancel the collection stays empty and is passed along with the cancelled flag.
            if (!cancelled) {
                // Worker requests are added before job manager requests; each is addressed by
                // service name and host.
                for (WorkerServiceInfo worker : allWorkerRequests) {
                    destroyRequests.add(WorkerServiceRequest.createDestroyRequest(worker.getServiceName(), worker.getHost()));
                }
                for (JobManagerServiceInfo jobmanager : allJMRequests) {
                    destroyRequests.add(JobManagerServiceRequest.createDestroyRequest(jobmanager.getServiceName(), jobmanager.getHost()));
                }
            }
            
            // Step 4: remove the hosts from the monitor once the update starts
            return new ActionRequest(clientMonitor, cancelled, destroyRequests, errorHandler) {
                // The monitor's host list is changed only in this override, not while the requests
                // are assembled; a ServiceRequestException goes to the same error handler given to
                // the request instead of propagating.
                @Override
                public void startUpdate() {
                    try {
                        clientMonitor.removeHosts(hosts);
                    } catch (ServiceRequestException ex) {
                        errorHandler.handleError(ex);
                    }
                }
            };
        }
        
        /**
         * Pops up a confirmation dialog.  Includes a warning about killing busy JS.
         */
        private static class RemoveHostsDialog extends ServiceDialog<Object> {
            
            /** The mapping target for the F1 help key */
            private static final String HELP = "AC_REMOVE_HOSTS";
            
            protected RemoveHostsDialog(final Frame owner,
                                        Collection<JobManagerServiceInfo> busyJM,
                                        Collection<WorkerServiceInfo> busyJS) {
                
                // The content panel is built inline as the superclass argument, so the listed
                // services are fixed when the dialog is constructed; the confirm button uses the
                // "services.dialog.proceed" text.
                super(owner,
                      ResourceStatics.sRes.getString("services.dialog.removehosts"),
                      ResourceStatics.sRes.getString("services.dialog.proceed"),
                      HELP,
                      new RemoveHostsContent(busyJM, busyJS));
            }
        
            /**
             * Confirmation content only: it carries no choice, so the dialog's cancel state is the
             * sole result.
             */
            private static class RemoveHostsContent extends MJPanel implements ServiceDialogContent<Object> {
                
                RemoveHostsContent(Collection<JobManagerServiceInfo> busyJM,
                                   Collection<WorkerServiceInfo> busyJS) {

                    // Set up primary label
                    final MJLabel warningLabel = new MJLabel("<html>" + ResourceStatics.sRes.getString("services.dialog.removehosts.summary") + "</html>");

                    // Get a list of worker names and machines already loaded
                    StringBuilder busyWorkers = new StringBuilder();
                    // Each non-empty collection adds one list item; the dialog is shown only when
                    // at least one is non-empty, so the list is never blank.
                    busyWorkers.append("<html><ul>");
                    if (!busyJM.isEmpty()) {
                        StringBuffer jmList = new StringBuffer();
                        for (JobManagerServiceInfo jobmanager : busyJM) {
                            // A comma goes before every entry but the first. Example: jm1 on hostA
                            // and jm2 on hostB give "jm1@hostA, jm2@hostB".
                            if (jmList.length() > 0) {
                                jmList.append(", ");
                            }
                            jmList.append(jobmanager.getServiceName());
                            jmList.append("@");
                            jmList.append(jobmanager.getHostName());
                        }
                        busyWorkers.append("<li>");
                        busyWorkers.append(ResourceStatics.sRes.getString("services.dialog.removehosts.jms"));
                        busyWorkers.append(" ").append(jmList).append("</li>");
                    }
                    // Same joining for workers; all of them are running, since the creator passes
                    // only busy workers.
                    if (!busyJS.isEmpty()) {
                        StringBuffer jsList = new StringBuffer();
                        for (WorkerServiceInfo worker : busyJS) {
                            if (jsList.length() > 0) {
                                jsList.append(", ");
                            }
                            jsList.append(worker.getServiceName());
                            jsList.append("@");
                            jsList.append(worker.getHostName());
                        }
                        busyWorkers.append("<li>");
                        busyWorkers.append(ResourceStatics.sRes.getString("services.dialog.removehosts.workers"));
                        busyWorkers.append(" ").append(jsList).append("</li>");
                    } 
                    busyWorkers.append("</ul></html>");

                    // Labels showing currently busy workers
                    final MJLabel workersLabel = new MJLabel(busyWorkers.toString());

                    // Add note
                    final MJLabel noteLabel = new MJLabel("<html>" + ResourceStatics.sRes.getString("services.dialog.removehosts.note") + "</html>");
                    
                    // Add question label
                    final MJLabel question = new MJLabel(ResourceStatics.sRes.getString("services.dialog.proceed.question"));

                    // Stack components vertically
                    final MBoxLayout layout = new MBoxLayout(this, MBoxLayout.Axis.Y_AXIS, MBoxLayout.Justify.LEFT);
                    // The order of add and spacer calls sets the vertical order: summary, small
                    // gap, list, medium gap, note, large gap, question, then glue to take spare
                    // height.
                    setLayout(layout);

                    add(warningLabel);
                    layout.addSpacer(MBoxLayout.SpacerSize.SMALL);
                    add(workersLabel);
                    layout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);
                    add(noteLabel);
                    layout.addSpacer(MBoxLayout.SpacerSize.LARGE);
                    add(question);
                    layout.addGlue();
                    
                    addContentBorder(this);
                }

                public JComponent getComponent() {
                    return this;
                }

                /**
                 * Left empty; the panel holds only labels, so nothing about the confirm button
                 * depends on its state.
                 */
                public void registerOkayButton(MJButton db) {
                    // NOP
                }
                
                /**
                 * Null is the only value; callers use isCancelled, as the creator does, rather
                 * than this.
                 */
                public Object getValue() {
                    return null;
                }
            }
        }
    }
}
