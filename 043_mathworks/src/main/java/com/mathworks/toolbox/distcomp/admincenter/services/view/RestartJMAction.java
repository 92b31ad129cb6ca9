/*
 * Builds the admin-center action that restarts the selected job managers, first asking which kind
 * of restart to use. The request creator always shows a dialog with two radio buttons,
 * stop-and-resume (preselected) or destroy-and-start, at a fixed 400 by 300 size. Unless the user
 * cancels, it makes one soft restart request per target for the first choice, or one hard restart
 * request per target for the second. It passes these requests, with the cancelled flag, to an
 * ActionRequest.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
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
import com.mathworks.toolbox.distcomp.control.servicerequest.JobManagerServiceRequest;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;

class RestartJMAction extends ServiceAction {

    RestartJMAction(TargetSource jms,
                    String moduleName,
                    ResponseHandler resp,
                    ClientMonitor monitor,
                    SubmissionProgressListener submissionListener,
                    SystemErrorHandler errorHandler) {
        super(ResourceStatics.sRes.getString("module.jm.action.restart"),
              jms,
              moduleName,
              new RestartJMRequestCreator(),
              resp,
              monitor,
              submissionListener,
              errorHandler);
    }
    
    // Helper class to create the restart requests for the JMs
    private static class RestartJMRequestCreator implements ActionRequestCreator{


        /**
         * The dialog is shown on every call, even when the selection is empty; cancelling yields
         * an empty request list with the cancelled flag set.
         */
        public ActionRequest createActionServiceRequest(final ActionEvent e,
                                                        final ClientMonitor clientMonitor,
                                                        final TargetSource targetSource,
                                                        final SystemErrorHandler errorHandler) {
            
            // Pop up a dialog to ask whether the job managers should be stopped and resumed
            // or destroyed and started again
            final RestartJMDialog restartDialog = new RestartJMDialog(MJAbstractAction.getFrame(e));
            restartDialog.pack();
            // Replaces the packed size with the fixed DEFAULT_DIALOG_SIZE; the order matters,
            // since calling pack after setSize would undo it.
            restartDialog.setSize(DEFAULT_DIALOG_SIZE);
            restartDialog.setLocationRelativeTo(MJAbstractAction.getFrame(e));
            restartDialog.show();
            
            // Create the desired restart mode for each JobManager
            Collection restartRequests = new ArrayList();
            if (!restartDialog.isCancelled()) {
                for (ServiceInfo info : targetSource.getTargets()) {
                    // The choice is read once per target but cannot change between iterations, so
                    // every job manager in one action gets the same kind of restart.
                    switch (restartDialog.getValue()) {
                    case STOP_RESUME:
                        restartRequests.add(JobManagerServiceRequest.createSoftRestartRequest(info.getServiceName(), info.getHost()));
                        break;
                    case DESTROY_START:
                        restartRequests.add(JobManagerServiceRequest.createHardRestartRequest(info.getServiceName(), info.getHost()));
                        break;
                    }
                }
            }
            
            
            // isCancelled is read again here and agrees with the check above, so a cancelled
            // action carries an empty list.
            return new ActionRequest(clientMonitor, restartDialog.isCancelled(), restartRequests, errorHandler);

        }
    }
    
    /**
     * Maps one-to-one to the two radio buttons; STOP_RESUME leads to soft restart requests and
     * DESTROY_START to hard ones.
     */
    private enum RestartChoice {
        STOP_RESUME,
        DESTROY_START
    }
    
    /**
     * Width 400 and height 300 in pixels, applied after pack.
     */
    private static final Dimension DEFAULT_DIALOG_SIZE = new Dimension(400, 300);
    
    private static class RestartJMDialog extends ServiceDialog<RestartChoice> {
       
        private static final String HELP = "AC_RESTART_JM";
        
        protected RestartJMDialog(Frame owner) {
            super(owner,
                    ResourceStatics.sRes.getString("services.dialog.restartjm"),
                    ResourceStatics.sRes.getString("services.dialog.okay"),
                    HELP,
                    new RestartDialogContent());
            
        }
            
        private static class RestartDialogContent extends MJPanel implements ServiceDialogContent<RestartChoice> {
                        
            /**
             * Kept as a field because getValue reads its selection; the destroy button can stay
             * local, since the group makes it the only alternative.
             */
            private final MJRadioButton fStopButton  = new MJRadioButton(ResourceStatics.sRes.getString("services.dialog.restartjm.stop"));
            
            RestartDialogContent() {  
                // Preselection makes stop-and-resume the default and ensures one button is
                // selected, as a button group does not let the user clear both.
                fStopButton.setSelected(true);
                final MJLabel stopNote = new MJLabel("<html>" + ResourceStatics.sRes.getString("services.dialog.restartjm.stop.note") + "</html>");

                final MJRadioButton destroyButton = new MJRadioButton(ResourceStatics.sRes.getString("services.dialog.restartjm.destroy"));
                final MJLabel destroyNote = new MJLabel("<html>" + ResourceStatics.sRes.getString("services.dialog.restartjm.destroy.note") + "</html>");
                
                final MJLabel generalNote = new MJLabel("<html>" + ResourceStatics.sRes.getString("services.dialog.restartjm.note") + "</html>");
                
                // Group the radio buttons together
                final ButtonGroup group = new ButtonGroup();
                group.add(destroyButton);
                group.add(fStopButton);

                // calculate the indent for the stop/destroy note text, aligning with the text of the radio buttons
                int buttonIndent = 0;

                // look up the default radio button icon
                Icon buttonIcon = UIManager.getIcon("RadioButton.icon");

                // sum up the indent for the stop/destroy note
                if (buttonIcon != null) {
                    // button icon
                    buttonIndent += buttonIcon.getIconWidth();                    
                }

                // sum up the indent for the stop/destroy note, adding in the gap between the button and text
                buttonIndent += (destroyButton.getInsets().left + destroyButton.getIconTextGap());

                // Create panels to place the indented text
                final MJPanel stopIndent = new MJPanel();
                // The indent is the icon width plus the button's left inset plus its icon-text
                // gap, so each note starts under the button text. Example: icon 13, inset 2 and
                // gap 4 give a 19-pixel strut; with no look-and-feel icon, only inset plus gap is
                // used.
                MBoxLayout stopIndentLayout = new MBoxLayout(stopIndent, MBoxLayout.Axis.X_AXIS);
                stopIndent.setLayout(stopIndentLayout);
                
                stopIndent.add(Box.createHorizontalStrut(buttonIndent));
                stopIndent.add(stopNote);
                // Glue after the note takes spare width, so the note stays against the strut on
                // the left.
                stopIndentLayout.addGlue();
                
                final MJPanel destroyIndent = new MJPanel();
                MBoxLayout destroyIndentLayout = new MBoxLayout(destroyIndent, MBoxLayout.Axis.X_AXIS);
                destroyIndent.setLayout(destroyIndentLayout);
                destroyIndent.add(Box.createHorizontalStrut(buttonIndent));
                destroyIndent.add(destroyNote);
                destroyIndentLayout.addGlue();
                
                // Stack components vertically
                final MBoxLayout layout = new MBoxLayout(this, MBoxLayout.Axis.Y_AXIS, MBoxLayout.Justify.LEFT);
                setLayout(layout);

                // Vertical order: stop button, its indented note, extra-large gap, destroy button,
                // its note, extra-large gap, general note, then glue for spare height.
                add(fStopButton);
                layout.addSpacer(MBoxLayout.SpacerSize.SMALL);
                add(stopIndent);
                layout.addSpacer(MBoxLayout.SpacerSize.XLARGE);
                add(destroyButton);
                layout.addSpacer(MBoxLayout.SpacerSize.SMALL);
                add(destroyIndent);
                layout.addSpacer(MBoxLayout.SpacerSize.XLARGE);
                add(generalNote);
                layout.addGlue();
                
                addContentBorder(this);

                // Names let the buttons be looked up through Component.getName.
                fStopButton.setName("stopButton");
                destroyButton.setName("destroyButton");
            }

            public JComponent getComponent() {
                return this;
            }
            
            /**
             * With two buttons in one group and the stop button preselected, a stop button that is
             * not selected always means destroy.
             */
            public RestartChoice getValue() {
                return fStopButton.isSelected() ? RestartChoice.STOP_RESUME : RestartChoice.DESTROY_START; 
            }

            /**
             * Nothing is wired to the confirm button; the preselected default means some choice is
             * always selected.
             */
            public void registerOkayButton(MJButton db) {
                // NOP
            }
        }
    }
}
