/*
 * Shows a wait cursor and a small modal progress dialog while a user action submits service
 * requests or updates. Each listener callback wraps its work in a Runnable that always runs on the
 * event dispatch thread. A static map keyed by the triggering ActionEvent holds one dialog per
 * action. The dialog is created on first need, updated as requests start and complete, and
 * disposed, with the cursor cleared, when the submission completes. ProgressDialog tracks the
 * requests in a ServiceRequestModel, which builds the summary text and judges success. Timers
 * delay an update message and a caveat, so a fast operation never shows them.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.mwswing.GlobalCursor;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.MBoxLayout;
import com.mathworks.toolbox.distcomp.admincenter.resources.icons.AdminCenterIcon;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ActionRequest;
import com.mathworks.toolbox.distcomp.admincenter.services.model.SubmissionProgressListener;
import com.mathworks.toolbox.distcomp.control.servicerequest.JobManagerServiceRequest;
import com.mathworks.toolbox.distcomp.control.servicerequest.LookupServiceRequest;
import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceAction;
import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceRequest;
import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceRequestResponse;
import com.mathworks.toolbox.distcomp.control.servicerequest.WorkerServiceRequest;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Instances hold no state of their own; all dialogs live in the shared static map, so every
 * ProgressHandler sees the same dialogs.
 */
public class ProgressHandler implements SubmissionProgressListener {
    
    /**
     * Only the Runnables passed to submit read or change this map, so it is touched on the event
     * dispatch thread and needs no locking.
     */
    private static final Map<ActionEvent,ProgressDialog> sDialogs = new HashMap<ActionEvent, ProgressDialog>();
    private static final ResourceBundleUtilities sRes = ResourceBundleUtilities.getInstance(ProgressHandler.class);
    
    public void submissionStarting(final ActionEvent actionEvent)
    {
        submit(queueSubmissionStarting(actionEvent));
    }

    public void serviceRequestStarting(final ActionEvent actionEvent,
                                          final Collection<ServiceRequest> requests)
    {
        submit(queueServiceRequestStarting(actionEvent, requests));
    }

    public void serviceRequestCompleted(final ActionEvent actionEvent,
                                        final Collection<ServiceRequestResponse> response)
    {
        submit(queueServiceRequestCompleted(actionEvent, response));
    }

    public void submissionCompleted(final ActionEvent actionEvent)
    {
        submit(queueSubmissionCompleted(actionEvent));
    }

    public void updateStarted(final ActionEvent actionEvent,
                              final ActionRequest.UpdateAction updateAction)
    {
        submit(queueUdateStarted(actionEvent, updateAction));
    }

    public void updateCompleted(final ActionEvent actionEvent)
    {
        submit(queueUpdateCompleted(actionEvent));
    }

    /**
     * On the dispatch thread the step runs at once; from any other thread it is queued.
     * invokeLater keeps FIFO order, so steps posted from one thread for the same event run in the
     * order they were reported.
     */
    private void submit(final Runnable runnable) {
        if(EventQueue.isDispatchThread()) {
            runnable.run();
        } else {
            EventQueue.invokeLater(runnable);
        }
    }

    /**
     * A dialog that is no longer displayable, for example after being disposed, is replaced by a
     * fresh one under the same event key rather than reused.
     */
    private static ProgressDialog getDialog(final ActionEvent actionEvent) {
        ProgressDialog result = sDialogs.get(actionEvent);
        if(result == null || !result.isDisplayable()) {
            result = new ProgressDialog(actionEvent);
            sDialogs.put(actionEvent, result);
        }
        return result;
    }

    /**
     * Does nothing when no dialog exists for the event, such as when no service request or update
     * ever started.
     */
    private static void disposeDialog(final ActionEvent actionEvent) {
        final ProgressDialog dialog = sDialogs.get(actionEvent);
        if(dialog != null) {
            dialog.dispose();
            sDialogs.remove(actionEvent);
        }
    }

    /**
     * Only sets the wait cursor; the dialog is not created until requests start or an update
     * begins.
     */
    private static Runnable queueSubmissionStarting(final ActionEvent actionEvent) {
        return new Runnable() {
            public void run() {
                GlobalCursor.setWait(MJAbstractAction.getFrame(actionEvent));
            }
        };
    }

    private Runnable queueServiceRequestStarting(final ActionEvent actionEvent,
                                                 final Collection<ServiceRequest> requests) {
        return new Runnable() {
            public void run() {
                getDialog(actionEvent).serviceRequestStarting(requests);
            }
        };
    }

    private Runnable queueServiceRequestCompleted(final ActionEvent actionEvent,
                                                  final Collection<ServiceRequestResponse> responses) {
        return new Runnable() {
            public void run() {
                getDialog(actionEvent).serviceRequestCompleted(responses);
            }
        };
    }

    /**
     * Removing the dialog from the map here ensures a later callback with the same event builds a
     * new dialog instead of reusing a disposed one.
     */
    private Runnable queueSubmissionCompleted(final ActionEvent actionEvent) {
        return new Runnable() {
            public void run() {
                disposeDialog(actionEvent);
                GlobalCursor.clear(MJAbstractAction.getFrame(actionEvent));
            }
        };
    }

    private Runnable queueUdateStarted(final ActionEvent actionEvent,
                                       final ActionRequest.UpdateAction updateAction) {
        return new Runnable() {
            public void run() {
                getDialog(actionEvent).updateStarted(updateAction);
            }
        };
    }

    private Runnable queueUpdateCompleted(final ActionEvent actionEvent) {
        return new Runnable() {
            public void run() {
                getDialog(actionEvent).updateCompleted();
            }
        };
    }

    /**
     * An undecorated modal dialog holding a progress label and a caveat label that stays hidden at
     * first. Its size and position are recomputed after each text or visibility change.
     */
    private static class ProgressDialog extends MJDialog {

        private final MJLabel fProgressLabel;
        private final MJLabel fCaveatLabel;
        private ServiceRequestModel fRequestModel;
        private Timer fShowUpdateMessageTimer;
        /**
         * Delay before an update message replaces the request summary, so short updates never show
         * it.
         */
        private final static int UPDATE_DELAY_MSEC = 3000;
        private Timer fShowCaveatTimer;
        /**
         * Delay before the caveat appears if the service requests have not completed by then.
         */
        private static final int CAVEAT_DELAY_MSEC = 12000;
        
        ProgressDialog(final ActionEvent actionEvent) {
            super(MJAbstractAction.getFrame(actionEvent), sRes.getString("progress.dialog.title"), true);
            
            final int spacing = MBoxLayout.SpacerSize.MEDIUM.getPixels();
            
            fProgressLabel = new MJLabel();
            fProgressLabel.setIcon(AdminCenterIcon.RUNNING.getIcon());
            fCaveatLabel = new MJLabel(sRes.getString("progress.dialog.update.caveat"));
            fCaveatLabel.setFont(fCaveatLabel.getFont().deriveFont(Font.ITALIC));
            // A transparent image of the success icon's size gives the caveat label an icon-width
            // indent.
            final int w = AdminCenterIcon.SUCCESS.getIcon().getIconWidth(), 
                      h = AdminCenterIcon.SUCCESS.getIcon().getIconHeight();
            final BufferedImage blank = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB_PRE);
            fCaveatLabel.setIcon(new ImageIcon(blank));
            final MJPanel caveatContainer = new MJPanel(new BorderLayout());
            caveatContainer.add(fCaveatLabel);
            // Fixing the container's size while the label is still visible reserves its row even
            // after the label is hidden. The spacer of the same size in the north keeps the
            // progress label vertically centred.
            caveatContainer.setPreferredSize(caveatContainer.getPreferredSize());
            caveatContainer.setMinimumSize(caveatContainer.getPreferredSize());
            fCaveatLabel.setVisible(false);

            final MJPanel spacer = new MJPanel();
            spacer.setPreferredSize(caveatContainer.getPreferredSize());
            spacer.setMinimumSize(caveatContainer.getPreferredSize());

            setLayout(new BorderLayout(MBoxLayout.SpacerSize.MEDIUM.getPixels(), 0));
            add(fProgressLabel, BorderLayout.CENTER);
            add(caveatContainer, BorderLayout.SOUTH);
            add(spacer, BorderLayout.NORTH);
            ((JComponent)getContentPane()).setBorder(new CompoundBorder(new EtchedBorder(),
                                          new EmptyBorder(spacing,spacing,spacing,spacing)));

            // No title bar and no Escape handling means the dialog goes away when
            // submissionCompleted disposes it, not through the usual Escape or title bar controls.
            setUndecorated(true);
            setCloseOnEscapeEnabled(false);
            setResizable(false);
            pack();
            setLocationRelativeTo(MJAbstractAction.getFrame(actionEvent));
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }

        /**
         * Replaces any earlier request model and icon, then re-packs and re-centres, because the
         * new summary changes the label width.
         */
        void serviceRequestStarting(final Collection<ServiceRequest> requests) {
            this.fRequestModel = new ServiceRequestModel(requests);
            fProgressLabel.setText(fRequestModel.getSummary());
            fProgressLabel.setIcon(AdminCenterIcon.RUNNING.getIcon());
            pack();
            setLocationRelativeTo(getOwner());
            // Fires once, 12000 ms after the requests start, unless serviceRequestCompleted stops
            // it first.
            final ActionListener updateCaveat = new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    fCaveatLabel.setVisible(true);
                    pack();
                    setLocationRelativeTo(getOwner());
                }
            };
            fShowCaveatTimer = new javax.swing.Timer(CAVEAT_DELAY_MSEC, updateCaveat);
            fShowCaveatTimer.setRepeats(false);
            fShowCaveatTimer.start();
            showIfNecessary();
        }

        /**
         * Expects serviceRequestStarting to have run on this dialog, since it uses the caveat
         * timer and request model set there.
         */
        void serviceRequestCompleted(final Collection<ServiceRequestResponse> responses) {
            fShowCaveatTimer.stop();
            fCaveatLabel.setVisible(false);
            // The success icon needs every tracked request to have a response and every such
            // response to be successful; otherwise the warning icon is shown.
            final ImageIcon icon = fRequestModel.serviceRequestCompleted(responses) ? 
                  AdminCenterIcon.SUCCESS.getIcon() : 
                  AdminCenterIcon.WARNING.getIcon();
            fProgressLabel.setIcon(icon);
            pack();
            setLocationRelativeTo(getOwner());
        }

        /**
         * Schedules the update message and running icon rather than showing them, so an update
         * finishing within 3000 ms leaves the current text in place.
         */
        void updateStarted(final ActionRequest.UpdateAction updateAction) {
            final ActionListener setText = new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    // The message key is built from the update action's string form.
                    final String key = "progress.dialog.update.action." + updateAction;
                    final String msg = sRes.getString(key);
                    fProgressLabel.setText(msg);
                    fProgressLabel.setIcon(AdminCenterIcon.RUNNING.getIcon());
                    pack();
                    setLocationRelativeTo(getOwner());
                    showIfNecessary();
                }
            };
            fShowUpdateMessageTimer = new javax.swing.Timer(UPDATE_DELAY_MSEC, setText);
            fShowUpdateMessageTimer.setRepeats(false);
            fShowUpdateMessageTimer.start();
        }

        /**
         * Posting show() lets the current step return before the modal dialog is displayed.
         */
        private void showIfNecessary() {
            if(!isShowing()) {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        ProgressDialog.this.show();
                    }
                });
            }
        }
        
        /**
         * Expects updateStarted first, because it stops the timer created there. The success icon
         * is set even if the update message was never shown.
         */
        void updateCompleted() {
            fShowUpdateMessageTimer.stop();
            fProgressLabel.setIcon(AdminCenterIcon.SUCCESS.getIcon());
            repaint();
        }
    }
    
    /**
     * Keeps its own copy of the requests and builds the summary once, caching it for later calls.
     */
    private static class ServiceRequestModel {
        
        private final List<ServiceRequest> fRequests;
        private String fSummary;

        public ServiceRequestModel(final Collection<ServiceRequest> requests) {
            this.fRequests = new ArrayList<ServiceRequest>(requests);
            // An empty collection fails this check only when assertions are enabled.
            assert requests != null && requests.size() > 0 :  "Request must not be null nor empty.";
        }
        
        /**
         * Example: three worker requests sharing one action, plus one lookup request, give count 3
         * and the multiple-request message. One job manager request plus a lookup gives count 1
         * and a single-request message. Two different actions, or only lookup requests (count 0),
         * give the unknown message.
         */
        public String getSummary() {
            if(fSummary == null) {
                int count = 0;
                String hostName = null;
                String serviceName = null;
                final Set<ServiceAction> actions = new HashSet<ServiceAction>();
                final Set<Class<? extends ServiceRequest>> services = new HashSet<Class<? extends ServiceRequest>>();
                for(final ServiceRequest request: fRequests) {
                    // Ignore lookup requests
                    if(!isLookupRequest(request)) {
                        actions.add(request.getAction());
                        services.add(request.getClass());
                        // These keep the last counted request's values, which are used only when
                        // exactly one request was counted.
                        serviceName = request.getServiceName();
                        hostName = request.getHostName();
                        count++;
                    }
                }
    
                // Non-null only when all counted requests share one action; a null action sends
                // the summary to the unknown message.
                final ServiceAction action = (actions.size() == 1) ? actions.iterator().next() : null;
                final Class<? extends ServiceRequest> serviceClass = (services.size() == 1) ? services.iterator().next() : null;
                
                if(count == 1 && 
                   action != null &&
                   serviceClass != null) {
                    // A null or blank service name selects the message variant without a name.
                    if(serviceName == null || serviceName.trim().length() <= 0) {
                        fSummary = sRes.getString("progress.dialog.request.single.noname",
                                                  getActionString(action),
                                                  getServiceStrSingle(serviceClass),
                                                  hostName);
                    } else {
                        fSummary = sRes.getString("progress.dialog.request.single",
                                                  getActionString(action),
                                                  getServiceStrSingle(serviceClass),
                                                  serviceName,
                                                  hostName);
                    }
                } else if(count > 1 && 
                          action != null &&
                          serviceClass != null) {
                    fSummary = sRes.getString("progress.dialog.request.multiple",
                                              getActionString(action),
                                              count,
                                              getServiceStrMultiple(serviceClass));
                } else {
                    fSummary = sRes.getString("progress.dialog.request.unknown");
                }
            }
            return fSummary;
        }
        
        /**
         * Responses for requests outside this model are ignored. Example: two requests and one
         * successful response leave one request remaining, so the result is false. Membership
         * relies on the requests' equals and hashCode.
         */
        public boolean serviceRequestCompleted(final Collection<ServiceRequestResponse> responses) {
            final Set<ServiceRequest> remaining = new HashSet<ServiceRequest>(fRequests);
            final Set<ServiceRequest> requestSet = new HashSet<ServiceRequest>(fRequests);
            int errors = 0;    
            for(final ServiceRequestResponse response: responses) {
                if(requestSet.contains(response.getServiceRequest())) {
                    remaining.remove(response.getServiceRequest());
                    if(!response.wasSuccessful()) {
                        errors++;
                    }
                }
            }
            // A failed response adds to errors even though its request is removed from the
            // remaining set.
            return errors == 0 && remaining.size() == 0;
        }
        
        private boolean isLookupRequest(final ServiceRequest request) {
            return request instanceof LookupServiceRequest;
        }
        
        /**
         * Plural wording for job manager or worker requests; any other request class yields null.
         */
        private String getServiceStrMultiple(final Class<? extends ServiceRequest> serviceClass)
        {
            if(JobManagerServiceRequest.class.equals(serviceClass)) {
                return sRes.getString("progress.dialog.service.multiple.jobmanager"); 
            } else if(WorkerServiceRequest.class.equals(serviceClass)) {
                return sRes.getString("progress.dialog.service.multiple.worker");
            } else {
                return null;
            }           
        }
        
        /**
         * Singular wording for job manager or worker requests; any other request class yields
         * null.
         */
        private String getServiceStrSingle(final Class<? extends ServiceRequest> serviceClass)
        {
            if(JobManagerServiceRequest.class.equals(serviceClass)) {
                return sRes.getString("progress.dialog.service.single.jobmanager"); 
            } else if(WorkerServiceRequest.class.equals(serviceClass)) {
                return sRes.getString("progress.dialog.service.single.worker");
            } else {
                return null;
            }   
        }
     
        /**
         * The resource key is built from the action's string form.
         */
        private String getActionString(final ServiceAction action) {
            assert action != null : "action may not be null.";
            return sRes.getString("progress.dialog.action." + action);
        }
    }
}
