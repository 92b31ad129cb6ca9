/*
 * Builds a service action that stops, destroys or hard-restarts worker services, the choice being
 * fixed by a StopActionEnum at construction. Static lookups map that enum to the action name, the
 * dialog title, the summary operation text and the help id. When the action fires, the request
 * creator shows a confirmation dialog. Unless the dialog was cancelled, it makes one request for
 * each target that is a WorkerServiceInfo and skips any other target. A restart request also
 * carries the worker's job manager name and host, which the stop and destroy requests do not take.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import static com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics.sRes;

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
import com.mathworks.toolbox.distcomp.admincenter.services.model.SubmissionProgressListener;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.WorkerServiceInfo;
import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceRequest;
import com.mathworks.toolbox.distcomp.control.servicerequest.WorkerServiceRequest;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;

/**
 * Request that worker processes are stopped in, or are restarted by, their worker sessions.
 */
public class StopWorkersAction extends ServiceAction {

    /**
     * Constructor.
     * @param stopActionEnum indicating the type of action
     * @param targeter Provider of all infos for actions to be taken on
     * @param helpid help-id for the action
     * @param errHandler error handler for the action
     */
    public StopWorkersAction(final StopActionEnum stopActionEnum,
                             final TargetSource targeter,
                             final String helpid,
                             final ResponseHandler responseHandler,
                             final ClientMonitor clientMon,
                             final SubmissionProgressListener submissionProgressListener,
                             final SystemErrorHandler errHandler) {
        // The name lookup runs inside the super call, so getName has to be static; the same enum
        // goes to the request creator so the name and the requests agree.
        super(getName(stopActionEnum),
              targeter,
              helpid,
              new StopWorkersRequestCreator(stopActionEnum),
              responseHandler, 
              clientMon, submissionProgressListener, errHandler);
    }

    /**
     * STOP, DESTROY and RESTART each map to their own resource key; a constant with no case here
     * gets null.
     */
    private static String getName(final StopActionEnum stopActionEnum) {
        switch (stopActionEnum) {
            case STOP:
                return ResourceStatics.sRes.getString("module.workers.action.stop");
            case DESTROY:
                return ResourceStatics.sRes.getString("module.workers.action.destroy");
            case RESTART:
                return ResourceStatics.sRes.getString("module.workers.action.restart");
        }
        return null;
    }
    
    /**
     * Dialog title for each action; like getName, it returns null only for a constant without a
     * case.
     */
    private static String getDialogTitle(final StopActionEnum stopActionEnum) {
        switch (stopActionEnum) {
            case DESTROY:
                return ResourceStatics.sRes.getString("services.dialog.stopworkers.title.destroy");
            case STOP:
                return ResourceStatics.sRes.getString("services.dialog.stopworkers.title.stop");
            case RESTART:
                return ResourceStatics.sRes.getString("services.dialog.stopworkers.title.restart");
        }
        return null;
    }
    
    /**
     * Returns the text that StopWorkersContent formats into the summary1 resource string.
     */
    private static String getDialogOperation(final StopActionEnum stopActionEnum) {
        switch (stopActionEnum) {
            case DESTROY:
                return ResourceStatics.sRes.getString("services.dialog.stopworkers.summary1.destroy");
            case STOP:
                return ResourceStatics.sRes.getString("services.dialog.stopworkers.summary1.stop");
            case RESTART:
                return ResourceStatics.sRes.getString("services.dialog.stopworkers.summary1.restart");
        }
        return null;
    }
    
    /**
     * Keeps only the action kind; the targets, monitor and error handler come in on each
     * invocation.
     */
    private static class StopWorkersRequestCreator implements ActionRequestCreator {
        
        private final StopActionEnum fStopActionEnum;
        
        StopWorkersRequestCreator(final StopActionEnum stopActionEnum) {
            fStopActionEnum = stopActionEnum;
        }
        
        public ActionRequest createActionServiceRequest(final ActionEvent event, final ClientMonitor clientMonitor,
                final TargetSource targetSource, final SystemErrorHandler errorHandler) {
            
            // No fixed size is set, so the dialog keeps its packed size and is centred on its
            // owner frame.
            final StopWorkersDialog dialog = new StopWorkersDialog(MJAbstractAction.getFrame(event), fStopActionEnum);
            
            dialog.pack();
            dialog.setLocationRelativeTo(dialog.getOwner());
            dialog.show();
            
            // Read once, so the loop is skipped on cancel and the request list stays empty.
            final boolean dialogCancelled = dialog.isCancelled();
            final Collection<ServiceRequest> requestCollection = new ArrayList<ServiceRequest>();
            
            if (!dialogCancelled) {                    
                // Targets are read after the dialog closes, so the current selection is used.
                for (ServiceInfo targetInfo : targetSource.getTargets()) {

                    // Non-worker targets are skipped without notice, so a mixed selection yields
                    // fewer requests than targets. A selection with no workers yields none, even
                    // though the request is not marked cancelled.
                    if (!(targetInfo instanceof WorkerServiceInfo)) {
                        continue;
                    }
                    
                    final WorkerServiceInfo workerInfo = (WorkerServiceInfo)targetInfo;

                    // There is no default branch, so a constant outside these three adds nothing
                    // for that target.
                    switch (fStopActionEnum) {
                        case DESTROY:
                            requestCollection.add(WorkerServiceRequest.createDestroyRequest(workerInfo.getServiceName(),
                                                                                            workerInfo.getHost()));
                            break;

                        case STOP:
                            requestCollection.add(WorkerServiceRequest.createStopRequest(workerInfo.getServiceName(),
                                                                                         workerInfo.getHost()));
                            break;

                        // Unlike stop and destroy, a hard restart request carries the worker's job
                        // manager name and host alongside the worker's own name and host.
                        case RESTART:
                            requestCollection.add(WorkerServiceRequest.createHardRestartRequest(workerInfo.getServiceName(), workerInfo.getHost(),
                                                                                                workerInfo.getJobManagerName(), workerInfo.getJobManagerHostName()));
                            break;
                    }
                }
            }

            // Example: three worker targets with STOP give a non-cancelled request holding three
            // stop requests, while cancelling gives a cancelled request with an empty list.
            return new ActionRequest(clientMonitor, dialog.isCancelled(), requestCollection, errorHandler);
        }
    }
    
    /**
     * Confirmation dialog whose title, help id and summary text all follow the chosen
     * StopActionEnum.
     */
    private static class StopWorkersDialog extends ServiceDialog<Object> {
        /**
         * Help shortcut ids for the dialog, picked by getHelpShortcut; they are separate from the
         * helpid passed to the action's constructor.
         */
        private static final String HELP_STOP = "AC_STOP_WORKERS";
        private static final String HELP_DESTROY = "AC_DESTROY_WORKERS";
        private static final String HELP_RESTART = "AC_RESTART_WORKERS";
        
        protected StopWorkersDialog(final Frame owner, StopActionEnum stopActionEnum) {
            super(owner,
                  getDialogTitle(stopActionEnum),
                  sRes.getString("services.dialog.proceed"),
                  getHelpShortcut(stopActionEnum),
                  new StopWorkersContent(getDialogOperation(stopActionEnum)));
        }

        /**
         * Static so it can be called in the super argument list; returns null for a constant with
         * no case.
         */
        private static String getHelpShortcut(StopActionEnum stopActionEnum) {
            switch (stopActionEnum) {
                case DESTROY:
                    return HELP_DESTROY;
                case STOP:
                    return HELP_STOP;
                case RESTART:
                    return HELP_RESTART;
            }
            return null;
        }
        
        
        /**
         * Static text body; the operation string fills the format specifier in the summary1
         * resource.
         */
        private static class StopWorkersContent extends MJPanel implements ServiceDialog.ServiceDialogContent<Object> {

            StopWorkersContent(String operation) {
                // String.format inserts the operation text into the summary1 resource; if that
                // resource had no specifier, the extra argument would simply be ignored.
                final MJLabel summary1 = new MJLabel(
                        String.format(sRes.getString("services.dialog.stopworkers.summary1"),operation));
                final MJLabel summary2 = new MJLabel(sRes.getString("services.dialog.stopworkers.summary2"));
                final MJLabel details = new MJLabel(sRes.getString("services.dialog.stopworkers.details"));
                final MJLabel proceed = new MJLabel(sRes.getString("services.dialog.proceed.question"));

                // Labels stack top to bottom in add order, separated by small and large spacers,
                // with glue after the question.
                final MBoxLayout layout = new MBoxLayout(this, MBoxLayout.Axis.Y_AXIS, MBoxLayout.Justify.LEFT);
                setLayout(layout);
                
                add(summary1);
                layout.addSpacer(MBoxLayout.SpacerSize.SMALL);
                add(summary2);
                layout.addSpacer(MBoxLayout.SpacerSize.LARGE);
                add(details);
                layout.addSpacer(MBoxLayout.SpacerSize.LARGE);
                add(proceed);
                layout.addGlue();
                ServiceDialog.addContentBorder(this);
            }
            
            
            /**
             * Nothing to return; the request creator uses only the dialog's cancelled state.
             */
            public Object getValue() {
                return null;
            }

            /**
             * The content has no input to validate, so the okay button is not wired to anything.
             */
            public void registerOkayButton(MJButton okayButton) {
            }
            
            public JComponent getComponent() {
                return this;
            }
            
        }
        
    }
    
    
}
