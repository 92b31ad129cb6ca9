/*
 * Builds a service action that stops or destroys job manager services, chosen once by a boolean at
 * construction. When the action fires, the request creator shows a confirmation dialog and then
 * checks whether it was cancelled. If it was, it returns a cancelled request with no service
 * requests. Otherwise it turns each target reported by the TargetSource into a stop or destroy
 * request for that service's name and host. The action's name and the dialog's title, help id and
 * text all come from getResourceString, keyed by a small enum and the same boolean, so the stop
 * and destroy variants stay paired.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import static com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics.sRes;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.MBoxLayout;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ActionRequest;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ActionRequestCreator;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ResponseHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ServiceAction;
import com.mathworks.toolbox.distcomp.admincenter.services.action.SystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.TargetSource;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.SubmissionProgressListener;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.servicerequest.JobManagerServiceRequest;
import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceRequest;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;

public class StopDestroyJMAction extends ServiceAction {
    
    /**
     * Applied after pack(), so the dialog opens at 400 by 250 pixels whatever its packed preferred
     * size is.
     */
    private static final Dimension DEFAULT_DIALOG_SIZE = new Dimension(400, 250);
    
    /**
     * Help shortcut ids for the confirmation dialog, picked by getResourceString for HELP; they
     * are separate from the helpShortcut passed to the constructor.
     */
    private static final String HELP_STOP = "AC_STOP_JM";
    private static final String HELP_DESTROY = "AC_DESTROY_JM";
    
    /**
     * Constructs a {@code StopDestroyJMAction} that will operate on the targets reported from
     * {@link TargetSource} and use the given {@link SystemErrorHandler} to indicate errors.
     * If {@code destroyFlag = true}, then destroy is performed.
     * 
     * @param targetSource  the source of target service infos
     * @param helpShortcut  the help shortcut id for this action
     * @param systemErrorHandler  an error handler with which to handle errors 
     */
    public StopDestroyJMAction(TargetSource targetSource,
                               String helpShortcut,
                               ResponseHandler responseHandler, 
                               ClientMonitor clientMonitor,
                               SubmissionProgressListener submissionProgressListener,
                               SystemErrorHandler systemErrorHandler, 
                               boolean destroyFlag) {
        // The action's display name comes from the stop or destroy resource key, and the same flag
        // goes to the request creator, so the name and the requests it produces match.
        super(getResourceString(JMActionRes.NAME, destroyFlag),
                targetSource,
                helpShortcut,
                new StopDestroyJMRequestCreator(destroyFlag),
                responseHandler, 
                clientMonitor, submissionProgressListener, systemErrorHandler);
    }
    
    /**
     * Holds only the stop/destroy choice; everything else it needs arrives as arguments each time
     * the action fires.
     */
    private static  class StopDestroyJMRequestCreator implements ActionRequestCreator {
        
        private final boolean fDestroy;
        
        StopDestroyJMRequestCreator(final boolean destroy) {
            fDestroy = destroy;
        }
        
        public ActionRequest createActionServiceRequest(ActionEvent event, ClientMonitor clientMonitor,
                                                        TargetSource targetSource, SystemErrorHandler errorHandler) {
            // Assertions are checked only when the JVM enables them, so these lines document the
            // preconditions rather than enforce them in normal runs.
            assert targetSource != null : "targetSource must not be null.";
            assert errorHandler != null : "errorHandler must not be null.";
            assert event != null : "actionEvent must not be null.";
            assert clientMonitor != null : "monitor must not be null.";
            
            // The frame owning the event's source becomes both the dialog owner and the reference
            // it is centred on.
            final StopJMDialog dialog = new StopJMDialog(MJAbstractAction.getFrame(event), fDestroy);
            dialog.pack();
            // setSize after pack replaces the packed size with DEFAULT_DIALOG_SIZE; pack still
            // lays out the components first.
            dialog.setSize(DEFAULT_DIALOG_SIZE);
            dialog.setLocationRelativeTo(MJAbstractAction.getFrame(event));
            dialog.show();
            
            // A cancelled dialog yields an ActionRequest flagged as cancelled with an empty
            // request list, so no stop or destroy request is produced.
            if (dialog.isCancelled()) {
                // return an empty request list to do nothing              
                return new ActionRequest(clientMonitor,
                                         true, // canceled
                                         new ArrayList<ServiceRequest>(),
                                         errorHandler);
            }
            
            // Targets are read only after the dialog closes, so the selection at that moment is
            // used; getTargets is called once for the array size and once for the contents.
            final ServiceInfo[] targetInfoArray =
                targetSource.getTargets().toArray(new ServiceInfo[targetSource.getTargets().size()]);
            final Collection<ServiceRequest> destroyRequests = new ArrayList<ServiceRequest>();
            
            // Produces one request per target, in target order, holding stop or destroy requests
            // according to fDestroy; an empty target set gives a non-cancelled ActionRequest with
            // no requests.
            for (ServiceInfo info : targetInfoArray) {
                ServiceRequest request;
                
                if (fDestroy) {
                    request = JobManagerServiceRequest.createDestroyRequest(info.getServiceName(),
                            info.getHost());
                } else {
                    request = JobManagerServiceRequest.createStopRequest(info.getServiceName(),
                            info.getHost());
                }
                    
                destroyRequests.add(request);
            }
            
            return new ActionRequest(clientMonitor, false, destroyRequests, errorHandler);
        }
    }
    
    /**
     * Confirmation dialog whose title and help id follow the destroy flag; its third argument is
     * the shared proceed string.
     */
    private static class StopJMDialog extends ServiceDialog<Object> {
        
        protected StopJMDialog(Frame owner, boolean destroy) {
            super(owner,
                    getResourceString(JMActionRes.TITLE, destroy),
                    sRes.getString("services.dialog.proceed"),
                    getResourceString(JMActionRes.HELP, destroy),
                    new StopJMContent(destroy));
        }
        
    }
    
    /**
     * Static dialog body with the summary, note and proceed question stacked vertically; it
     * returns no value, since the dialog only asks for confirmation.
     */
    private static class StopJMContent extends MJPanel implements ServiceDialog.ServiceDialogContent<Object> {
        
        
        StopJMContent(boolean destroy) {
            // Wrapping the resource text in html tags lets the Swing label wrap long text over
            // several lines instead of clipping it.
            final MJLabel summary = 
                new MJLabel("<html>" + getResourceString(JMActionRes.SUMMARY, destroy) + "</html>");
            final MJLabel note = 
                new MJLabel("<html>" + getResourceString(JMActionRes.NOTE, destroy) + "</html>");
            final MJLabel proceed = new MJLabel(sRes.getString("services.dialog.proceed.question"));

            // The order of the add calls sets the top-to-bottom order of summary, note and
            // question, with spacers and glue placed between them.
            final MBoxLayout layout = new MBoxLayout(this, MBoxLayout.Axis.Y_AXIS, MBoxLayout.Justify.LEFT);
            setLayout(layout);
            
            add(summary);
            layout.addGlue();
            layout.addSpacer(MBoxLayout.SpacerSize.XLARGE);
            add(note);
            layout.addSpacer(MBoxLayout.SpacerSize.LARGE);
            layout.addGlue();
            layout.addSpacer(MBoxLayout.SpacerSize.LARGE);
            add(proceed);
            layout.addGlue();   
            ServiceDialog.addContentBorder(this);
        }
        
        
        /**
         * No user input to return; the dialog is typed on Object and only its cancelled state is
         * used.
         */
        public Object getValue() {
            return null;
        }

        /**
         * Nothing to enable or disable here, so the okay button is left as supplied.
         */
        public void registerOkayButton(MJButton okayButton) {
        }
        
        public JComponent getComponent() {
            return this;
        }
        
    }
    
    /**
     * Selects which of the five strings getResourceString returns; combined with the destroy flag
     * it picks one of ten values.
     */
    private static enum JMActionRes { HELP, TITLE, SUMMARY, NOTE, NAME }
    
    /**
     * Example: (TITLE, true) reads services.dialog.destroyjm and (TITLE, false) reads
     * services.dialog.stopjm; HELP returns one of the fixed help ids rather than doing a resource
     * lookup.
     */
    private static String getResourceString(JMActionRes res, boolean destroy) {
        switch (res) {
        case HELP:
            return  (destroy) ? HELP_DESTROY : HELP_STOP;
        case NOTE:
            return  (destroy) ? sRes.getString("services.dialog.destroyjm.note") :
                sRes.getString("services.dialog.stopjm.note");
        case SUMMARY:
            return (destroy) ? sRes.getString("services.dialog.destroyjm.summary") :
                sRes.getString("services.dialog.stopjm.summary");
        case TITLE:
            return (destroy) ? sRes.getString("services.dialog.destroyjm") :
                sRes.getString("services.dialog.stopjm");
        case NAME:
            return (destroy) ? sRes.getString("module.jm.action.destroy") :
                sRes.getString("module.jm.action.stop");
        }
        // Reached only for a constant with no case in the switch; each current constant returns
        // inside it.
        return "";
    }
    
}
