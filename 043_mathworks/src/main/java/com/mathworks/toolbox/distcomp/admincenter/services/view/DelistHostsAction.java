/*
 * Delists the selected service hosts. Its request creator gathers the MDCS services among the
 * targets and expands them to a closure of hosts using the dependencies between job managers and
 * workers found among all services the client monitor knows. If the closure has more entries than
 * the selection, a dialog lists the selected and the additional hosts, and cancelling returns a
 * cancelled request. Otherwise the returned request removes the whole closure from the client
 * monitor when its update starts, passing any failure to the system error handler.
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
import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.NoValidMDCSHostnameException;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.WorkerServiceInfo;
import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceRequest;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * Action for attempting to delist the target ServiceHosts on the Clients
 * running on these hosts
 *
 */
public class DelistHostsAction extends ServiceAction {
    /**
     * The label comes from resources, and the request creator is fixed, so callers only supply the
     * wiring for targets, help, responses, monitoring, progress and errors.
     */
    public DelistHostsAction(TargetSource targetSource,
                             String helpKey,
                             ResponseHandler handler,
                             ClientMonitor monitor,
                             SubmissionProgressListener listener,
                             SystemErrorHandler errorHandler) {
        super(ResourceStatics.sRes.getString("module.hosts.action.delisthosts"),
              targetSource,
              helpKey,
              new DelistHostsRequestCreator(),
              handler, monitor, listener, errorHandler);
    }

    private static class DelistHostsRequestCreator implements ActionRequestCreator {
        public ActionRequest createActionServiceRequest(final ActionEvent actionEvent,
                                                        final ClientMonitor clientMonitor,
                                                        final TargetSource targetSource,
                                                        final SystemErrorHandler systemErrorHandler) {
            assert targetSource != null : "targetSource must not be null.";
            assert systemErrorHandler != null : "errorHandler must not be null.";
            assert actionEvent != null : "actionEvent must not be null.";
            assert clientMonitor != null : "monitor must not be null.";

            // Targets that are not MDCS services are skipped; requestedMachines holds the selected
            // services, and specifiedHostNames holds their host names for the dialog.
            final Set<MDCSServiceInfo> requestedMachines =
                    new HashSet<MDCSServiceInfo>();
            final Set<String> specifiedHostNames =
                    new HashSet<String>();
            for (final ServiceInfo serviceInfo : targetSource.getTargets()) {
                if (serviceInfo instanceof MDCSServiceInfo) {
                    final MDCSServiceInfo mdcsService = (MDCSServiceInfo) serviceInfo;
                    requestedMachines.add(mdcsService);
                    specifiedHostNames.add(serviceInfo.getHostName());
                }
            }

            /*
             * Now we need to find the closure of requested machines.
             *
             * If all the supporting machines are in the request, then the
             * delist requests will be sent as is.  However, if there are some
             * missing machines, then we need to warn the user and ask
             * whether to proceed.
             */
            final Set<String> hostnameClosure =
                    calculateDelistClosure(requestedMachines, clientMonitor.getServiceInfo());
            // This stays null and is passed unchanged to both ActionRequests below.
            Collection<ServiceRequest> responses = null;

            // Pop-up a warning/questioning dialog iff the closure extends beyond the selected machines.
            if (hostnameClosure.size() > requestedMachines.size()) {
                final Set<String> additionalHosts =
                    new HashSet<String>(hostnameClosure);
                // What is left is the set of hosts the closure pulled in that the user did not
                // select.
                additionalHosts.removeAll(specifiedHostNames);

                final DelistHostsDialog dialog =
                    new DelistHostsDialog(MJAbstractAction.getFrame(actionEvent),
                                          specifiedHostNames,
                                          additionalHosts);
                dialog.pack();
                dialog.setLocationRelativeTo(MJAbstractAction.getFrame(actionEvent));
                dialog.show();

                // The dialog's cancelled state is read after show() returns; a cancelled request
                // carries true and overrides no update hooks.
                if (dialog.isCancelled()) {
                    return new ActionRequest(clientMonitor, true, responses, systemErrorHandler);
                }
            }

            // Remove the whole closure of hosts when the update starts.
            return new ActionRequest(clientMonitor, false, responses, systemErrorHandler) {
                // Removes the whole closure, not just the selected hosts; a
                // ServiceRequestException goes to the error handler instead of propagating out of
                // startUpdate.
                public void startUpdate() {
                    try {
                        clientMonitor.removeHosts(hostnameClosure);
                    } catch (ServiceRequestException sre) {
                        systemErrorHandler.handleError(sre);
                    }
                }

                public UpdateAction getUpdateAction() {
                    return UpdateAction.REMOVE_HOSTS;
                }
            };

        }

        /**
         * Keys the map by preferred host name and stores the plain host name as the value, seeded
         * from the selected machines. It repeatedly scans the services not yet resolved. A job
         * manager joins if any of its worker host names is a key, and a worker joins if its job
         * manager host name is a key or a value. The scan stops when a pass adds nothing, and the
         * distinct values are returned.
         */
        private static Set<String> calculateDelistClosure(final Collection<MDCSServiceInfo> machines,
                                                          final Collection<ServiceInfo> services) {
            /*
             * A worker requires its job manager.
             * A job manager requires its workers.
             *
             * Keep track of the mappings between the host names as specified
             * in the machines list and their actual hosts.  As we trawl
             * through the collections, we ensure that all supporting services
             * are added to the map.  Any services that remain unresolved are
             * removed from the closure set which is finally returned.
             */
            final Map<String, String> closureMap = new HashMap<String, String>();

            for (final MDCSServiceInfo mdcsServiceInfo : machines) {
                closureMap.put(getPreferredHostname(mdcsServiceInfo),
                               mdcsServiceInfo.getHostName());
            }

            // The first pass scans every known service; later passes scan only what the previous
            // pass left unresolved.
            Set<ServiceInfo> closureSet = new HashSet<ServiceInfo>(services);
            Set<ServiceInfo> remainingNames = null;

            do {
                if (remainingNames != null) {
                    closureSet = remainingNames;
                }
                // Trace: the user selects worker host w. Pass 1 sees worker W2 (on w2) before job
                // manager J, leaves W2 unresolved, then adds J because J lists w. Pass 2 adds W2
                // if its job manager host name matches J's recorded key or value. Pass 3 adds
                // nothing, so the loop ends when the remaining count equals the scanned count.
                remainingNames = new HashSet<ServiceInfo>();

                for (final ServiceInfo serviceInfo : closureSet) {
                    // Services on a host already in the closure are dropped without being put in
                    // remainingNames, so they are never scanned again.
                    if (closureMap.containsValue(serviceInfo.getHostName())) {
                        // We've already accounted for this service.
                        continue;
                    }

                    boolean included = false;

                    if (serviceInfo instanceof JobManagerServiceInfo) {
                        // If the job manager is on one of our machines, then
                        // we'd better add all of its workers too.
                        for (final String workerHostName :
                                ((JobManagerServiceInfo)serviceInfo).getWorkerHostNames()) {
                            // Worker host names are compared only with keys, that is, the
                            // preferred names.
                            if (closureMap.containsKey(workerHostName)) {
                                closureMap.put(getPreferredHostname(serviceInfo),
                                               serviceInfo.getHostName());
                                included = true;
                                break;
                            }
                        }
                    } else if (serviceInfo instanceof WorkerServiceInfo) {
                        // If this worker is running on one of our machines,
                        // then the job manager should be too.
                        final String requiredHostName =
                            ((WorkerServiceInfo)serviceInfo).getJobManagerHostName();
                        // The job manager host name is matched against both the preferred names
                        // and the plain host names, so either form pulls the worker in.
                        if (closureMap.containsKey(requiredHostName) ||
                            closureMap.containsValue(requiredHostName)) {
                            closureMap.put(getPreferredHostname(serviceInfo),
                                           serviceInfo.getHostName());
                            included = true;
                        }
                    }

                    if (!included) {
                        remainingNames.add(serviceInfo);
                    }
                }
            } while (closureSet.size() != remainingNames.size());

            // Only plain host names are returned, and a set removes duplicates, so services
            // sharing one host count once.
            return new HashSet<String>(closureMap.values());
        }
    }

    /**
     * Uses the MDCS host name when one can be resolved and falls back to the plain host name when
     * NoValidMDCSHostnameException is thrown.
     */
    private static String getPreferredHostname(final ServiceInfo serviceInfo) {
        try {
            return serviceInfo.getMDCSHostName();
        } catch (NoValidMDCSHostnameException nvmhne) {
            return serviceInfo.getHostName();
        }
    }

    /**
     * Asks only whether to proceed; its content returns no value, so the caller reads just the
     * cancelled state.
     */
    private static class DelistHostsDialog extends ServiceDialog<Object> {
        private static final String HELP = "AC_DELIST_HOSTS";

        protected DelistHostsDialog(final Frame owner,
                                    final Collection<String> selectedMachines,
                                    final Collection<String> additionalMachines) {
            super(owner,
                  ResourceStatics.sRes.getString("services.dialog.delisthosts"),
                  ResourceStatics.sRes.getString("services.dialog.proceed"),
                  HELP,
                  new DelistHostsContent(selectedMachines, additionalMachines));
        }

        private static class DelistHostsContent extends MJPanel
            implements ServiceDialog.ServiceDialogContent<Object> {
            /**
             * The most host names listed per row before the rest are summarized as a count.
             */
            private static final int MAX_LIST = 12;

            public DelistHostsContent(final Collection<String> selectedMachines,
                                      final Collection<String> additionalMachines) {
                final MJLabel description1 =
                    new MJLabel("<html>" +
                                ResourceStatics.sRes.getString("services.dialog.delisthosts.summary1") +
                                "<p>" +
                                ResourceStatics.sRes.getString("services.dialog.delisthosts.summary2") +
                                "</html>");

                final MJLabel selectedLabel =
                    new MJLabel(ResourceStatics.sRes.getString("services.dialog.delisthosts.selected"));
                final MJLabel additionalLabel =
                    new MJLabel(ResourceStatics.sRes.getString("services.dialog.delisthosts.additional"));

                // Make the labels the same size.
                final Dimension wide = selectedLabel.getPreferredSize();
                // wide starts as the selected label's preferred size and takes the wider of the
                // two widths, keeping the selected label's height, so both labels get one fixed
                // size.
                wide.width = Math.max(wide.width, additionalLabel.getPreferredSize().width);

                selectedLabel.setPreferredSize(wide);
                selectedLabel.setMinimumSize(wide);
                selectedLabel.setMaximumSize(wide);

                additionalLabel.setPreferredSize(wide);
                additionalLabel.setMinimumSize(wide);
                additionalLabel.setMaximumSize(wide);


                // With equal widths and right alignment, the two captions end at the same x, next
                // to their host lists.
                selectedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                additionalLabel.setHorizontalAlignment(SwingConstants.RIGHT);

                final MJLabel selectedList =
                    createHostListLabel(selectedMachines);

                final MJLabel additionalList =
                    createHostListLabel(additionalMachines);

                final MJLabel description2 =
                    new MJLabel(ResourceStatics.sRes.getString("services.dialog.delisthosts.note"));

                final MJLabel question =
                    new MJLabel(ResourceStatics.sRes.getString("services.dialog.proceed.question"));

                final MJPanel selectedPanel = new MJPanel();
                final MBoxLayout selectedLayout = new MBoxLayout(selectedPanel, MBoxLayout.Axis.X_AXIS);
                selectedPanel.setLayout(selectedLayout);
                selectedLayout.addSpacer(MBoxLayout.SpacerSize.LARGE);
                selectedPanel.add(selectedLabel);
                selectedLayout.addSpacer(MBoxLayout.SpacerSize.SMALL);
                selectedPanel.add(selectedList);

                final MJPanel additionalPanel = new MJPanel();
                final MBoxLayout additionalLayout = new MBoxLayout(additionalPanel, MBoxLayout.Axis.X_AXIS);
                additionalPanel.setLayout(additionalLayout);
                additionalLayout.addSpacer(MBoxLayout.SpacerSize.LARGE);
                additionalPanel.add(additionalLabel);
                additionalLayout.addSpacer(MBoxLayout.SpacerSize.SMALL);
                additionalPanel.add(additionalList);

                // Vertical order: the summary text, the selected and additional rows, the note,
                // then the proceed question, with glue spreading any spare height between them.
                final MBoxLayout layout = new MBoxLayout(this, MBoxLayout.Axis.Y_AXIS, MBoxLayout.Justify.LEFT);
                setLayout(layout);

                add(description1);
                layout.addGlue();

                layout.addSpacer(MBoxLayout.SpacerSize.XLARGE);

                add(selectedPanel);
                layout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);
                add(additionalPanel);
                layout.addSpacer(MBoxLayout.SpacerSize.XLARGE);

                layout.addGlue();

                add(description2);

                layout.addSpacer(MBoxLayout.SpacerSize.LARGE);
                layout.addGlue();
                layout.addSpacer(MBoxLayout.SpacerSize.LARGE);

                add(question);
                layout.addGlue();

                ServiceDialog.addContentBorder(this);

            }

            public JComponent getComponent() {
                return this;
            }

            /**
             * The dialog conveys only proceed or cancel, so there is no value to return.
             */
            public Object getValue() {
                return null;
            }

            private MJLabel createHostListLabel(final Collection<String> machines) {
                // Works on a sorted copy of the names, so the input is untouched and the order is
                // alphabetical, with names separated by commas inside bold HTML; an empty
                // collection gives an empty bold label.
                final StringBuffer buffer = new StringBuffer("<html><b>");

                int machineCount = 0;
                final ArrayList<String> machineList = new ArrayList<String>(machines);
                Collections.sort(machineList);
                for (final String machine : machineList) {
                    // Once MAX_LIST names are shown, the "more" format is appended with
                    // machineList.size() - MAX_LIST and the loop stops. For example, 15 hosts
                    // shows 12 names and then the format with 3.
                    if (machineCount == MAX_LIST) {
                        buffer.append(String.format(ResourceStatics.sRes.getString("services.dialog.delisthosts.more"),
                                                    Integer.valueOf(machineList.size() - MAX_LIST)));
                        break;
                    }
                    if (machineCount > 0) {
                        buffer.append(", ");
                    }
                    buffer.append(machine);
                    ++machineCount;
                }

                buffer.append("</b></html>");

                return new MJLabel(buffer.toString());
            }

            /**
             * The proceed button keeps its default behaviour because this content has no input to
             * validate.
             */
            public void registerOkayButton(final MJButton proceedButton) {
                // Nothing to do here.
            }
        }
    }
}
