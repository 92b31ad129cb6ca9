/*
 * Builds restart requests for job manager services. The constructor gives ServiceAction a
 * RestartJMRequestCreator; when the action fires, the creator shows a modal RestartJMDialog and,
 * unless it is cancelled, turns the dialog's {choice, password} value into one
 * JobManagerServiceRequest per target. A stop/resume choice becomes a soft restart request and a
 * destroy/start choice a hard restart request, with an admin password attached only when one was
 * entered. The dialog content enables the admin user panel, and manages the OK button, according
 * to which of its two exclusive radio buttons is selected.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ActionRequest;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ActionRequestCreator;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ResponseHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ServiceAction;
import com.mathworks.toolbox.distcomp.admincenter.services.action.SystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.TargetSource;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.SubmissionProgressListener;
import com.mathworks.toolbox.distcomp.control.serviceinfo.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.control.servicerequest.JobManagerServiceRequest;
import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceRequest;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideRelatedPanel;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

/**
 * Action to initiate the restarting of a job manager service.
 */
class RestartJMAction extends ServiceAction
{
    /**
     * The creator passed to super holds no state of its own, so one instance per action is enough;
     * targets, monitor and handlers reach it as arguments on each call.
     */
    RestartJMAction(TargetSource targetSource, String name, ResponseHandler responseHandler, ClientMonitor monitor, SubmissionProgressListener progressListener, SystemErrorHandler errorHandler)
    {
        // The visible action label comes from a resource key, while the name argument is passed on
        // unchanged to ServiceAction.
        super(ResourceStatics.sRes.getString("module.jm.action.restart"),
                  targetSource,
                  name,
                  new RestartJMRequestCreator(),
                  responseHandler,
                  monitor,
                  progressListener,
                  errorHandler);
    }
    

    /**
     * Element 0 of the dialog value: STOP_RESUME leads to a soft restart request and DESTROY_START
     * to a hard restart request.
     */
    private static enum RestartChoice
    {
        STOP_RESUME, DESTROY_START;
    }
    
    /**
     * Applied after pack(), so it replaces the packed size; the dialog is also not resizable
     * (ServiceDialog calls setResizable(false)).
     */
    private static final Dimension DEFAULT_DIALOG_SIZE = new Dimension(400, 450);
        
    private static class RestartJMRequestCreator implements ActionRequestCreator
    {
        /**
         * Runs the whole user interaction synchronously and returns an ActionRequest even on
         * cancel, so the caller always gets a result and can tell a cancel by its flag.
         */
        public ActionRequest createActionServiceRequest(ActionEvent e, ClientMonitor monitor, TargetSource targetSource, SystemErrorHandler errorHandler)
        {
            // Show restart JobManager dialog to obtain restart information.
            RestartJMDialog dialog = new RestartJMDialog(MJAbstractAction.getFrame(e), monitor, targetSource);
            
            // pack() lays the content out first; setSize then fixes the final size, and only after
            // that is the dialog centred, so centring uses the 400x450 size.
            dialog.pack();
            dialog.setSize(DEFAULT_DIALOG_SIZE);
            dialog.setLocationRelativeTo(MJAbstractAction.getFrame(e));
            // ServiceDialog is modal, so this call blocks until OK, Cancel or close disposes the
            // dialog.
            dialog.setVisible(true);
            
            // Stays empty when the dialog is cancelled.
            Collection<ServiceRequest> serviceRequests = new ArrayList<ServiceRequest>();
            if (!dialog.isCancelled())
            {
                // Targets are read after the dialog closes, so they reflect the selection at that
                // moment.
                Collection<ServiceInfo> targets = targetSource.getTargets();
                for (ServiceInfo target : targets)
                {
                    // getValue returns the one array stored when OK was pressed, so each target
                    // gets the same choice and password.
                    Object value[] = (Object[])dialog.getValue();
                    
                    RestartChoice choice = (RestartChoice)value[0];
                    switch (choice)
                    {
                    case STOP_RESUME:
                        {
                            // The soft restart never registers an admin user, whatever the
                            // password field holds.
                            JobManagerServiceRequest request = JobManagerServiceRequest.createSoftRestartRequest(target.getServiceName(), target.getHost(), monitor.getBaseport());
                            request.registerAdminUser(false);
                            serviceRequests.add(request);
                        }
                        break;
                        
                    case DESTROY_START:
                        {
                            JobManagerServiceRequest request = JobManagerServiceRequest.createHardRestartRequest(target.getServiceName(), target.getHost(), monitor.getBaseport());
                            
                            // Element 1 is the admin panel's char array; null or length 0 (e.g. an
                            // empty field) means no admin user is registered, and any other length
                            // sends the password with the hard restart.
                            char []adminPassword = (char [])value[1];
                            if ( (adminPassword != null) && (adminPassword.length != 0) )
                            {
                                request.registerAdminUser(true);
                                request.setAdminPassword(adminPassword);
                            }
                            else
                            {
                                request.registerAdminUser(false);
                            }
                            serviceRequests.add(request);
                        }
                        break;
                    }
                }
            }
            // The cancelled flag travels with the possibly empty request list so later handling
            // can tell a cancel from a request with no targets.
            return new ActionRequest(monitor, dialog.isCancelled(), serviceRequests, errorHandler);
        }
    }
    
    
    /**
     * Dialog whose value is Object[] {RestartChoice, char[] admin password}, shown with the
     * restart title, an OK button and the AC_RESTART_JM help topic.
     */
    private static class RestartJMDialog extends ServiceDialog<Object[]>
    {
        private static final String HELP = "AC_RESTART_JM";
        
        /**
         * The content object is built before super runs, because ServiceDialog calls its
         * getComponent and registerOkayButton in its constructor.
         */
        protected RestartJMDialog(Frame parent, ClientMonitor monitor, TargetSource source)
        {
            super(parent, ResourceStatics.sRes.getString("services.dialog.restartjm"),
                 ResourceStatics.sRes.getString("services.dialog.okay"),
                 HELP,
                 new RestartDialogContent(monitor, source));
        }
        
        /**
         * Radio choice between the two restart modes, plus an admin user panel that is only
         * enabled for destroy/start.
         */
        private static class RestartDialogContent extends StyleGuidePanel implements ServiceDialogContent<Object[]>
        {
            /**
             * Selected by default, so getValue yields STOP_RESUME until the user picks destroy.
             */
            private final MJRadioButton fStopButton = new MJRadioButton(ResourceStatics.sRes.getString("services.dialog.restartjm.stop"));
            private AdminUserPanel  fAdminUserPanel;
            private MJRadioButton fDestroyButton;
            
            RestartDialogContent(ClientMonitor monitor, TargetSource source)
            {
                MJLabel noteLabel;
                
                // Default to stop selected...secret not required.
                fStopButton.setSelected(true);
                
                AbstractStyleGuidePanel stopNotePanel = new StyleGuideRelatedPanel();
                MJMultilineLabel stopLabel = new MJMultilineLabel(ResourceStatics.sRes.getString("services.dialog.restartjm.stop.note"), true);
                stopNotePanel.addLine(stopLabel);
                    
                
                fDestroyButton = new MJRadioButton(ResourceStatics.sRes.getString("services.dialog.restartjm.destroy"));
                fAdminUserPanel = new AdminUserPanel();
                // Try to find the MDCS service on the machine that is running the JobManager.
                Collection<ServiceInfo> targets = source.getTargets();
                Host jmHost = null;
                for (ServiceInfo target : targets)
                {
                    if (target instanceof JobManagerServiceInfo)
                    {
                        jmHost = target.getHost();
                        break;
                    }
                }
                 
                // Preselects, in the admin panel, the first MDCS service the monitor knows whose
                // host equals the job manager's host; if none matches, no host is set.
                Collection<ServiceInfo> allTargets = monitor.getServiceInfo();
                for (ServiceInfo target : allTargets)
                {
                    if (target instanceof MDCSServiceInfo && target.getHost().equals(jmHost))
                    {
                        fAdminUserPanel.setSelectedHost((MDCSServiceInfo)target);
                        break;
                    }
                }
                
                // Initial disabled.
                fAdminUserPanel.setEnabled(fDestroyButton.isSelected());

                // Set enabled based on which button selected.
                fStopButton.addActionListener(new ActionListener()
                                                    {
                                                        // Both buttons use the same check, so whichever is
                                                        // clicked, the panel ends up enabled exactly when
                                                        // destroy is selected.
                                                        public void actionPerformed(ActionEvent e)
                                                        {
                                                            fAdminUserPanel.setEnabled(fDestroyButton.isSelected());
                                                        }
                                                    });
                
                fDestroyButton.addActionListener(new ActionListener()
                                                    {
                                                        public void actionPerformed(ActionEvent e)
                                                        {
                                                            fAdminUserPanel.setEnabled(fDestroyButton.isSelected());                                                            
                                                        }
                                                    });

                AbstractStyleGuidePanel destroyNotePanel = new StyleGuideRelatedPanel();                
                // Wrapped in html so the label renders the resource text as HTML.
                noteLabel = new MJLabel("<html>" + ResourceStatics.sRes.getString("services.dialog.restartjm.destroy.note") + "</html>");
                destroyNotePanel.addLine(noteLabel);
                destroyNotePanel.addLine(fAdminUserPanel, 8);
                
                // Add the two radio buttons together.
                final ButtonGroup restartButtonGroup = new ButtonGroup();
                // The ButtonGroup makes the buttons mutually exclusive, which lets getValue decide
                // the choice from fStopButton alone.
                restartButtonGroup.add(fStopButton);
                restartButtonGroup.add(fDestroyButton);
                
                MJLabel restartNote = new MJLabel("<html><b>Note: </b>" + ResourceStatics.sRes.getString("services.dialog.restartjm.note") + "</html>");
                
                // Add items to content pane.
                addLine(fStopButton);
                addLine(stopNotePanel);
                addLine(fDestroyButton);
                addLine(destroyNotePanel);
                addLine(restartNote);
                addLine(new StyleGuideEmptyPanel(), 8);
                
                // Set component names.
                fStopButton.setName("stopButton");
                fDestroyButton.setName("destroyButton");
            }
            
            /**
             * The content is itself the panel that ServiceDialog places above its buttons.
             */
            public JComponent getComponent()
            {
                return this;
            }
            
            /**
             * The password is read whatever the choice; with stop selected the result is
             * {STOP_RESUME, password} and the creator ignores the password.
             */
            public Object[] getValue()
            {
                RestartChoice choice = fStopButton.isSelected()?RestartChoice.STOP_RESUME:RestartChoice.DESTROY_START;
                char adminPassword[] = fAdminUserPanel.getValue();
                return new Object[] {choice, adminPassword};
            }
            
            /**
             * Called once by ServiceDialog's constructor. Clicking stop always re-enables OK;
             * clicking destroy hands the OK button to the admin user panel, which then governs it.
             */
            public void registerOkayButton(final MJButton okayButton)
            {
                fStopButton.addActionListener(new ActionListener()
                                                    {
                                                        public void actionPerformed(ActionEvent e)
                                                        {
                                                            // Always enabled if "stop" was hit.
                                                            okayButton.setEnabled(true);                                                            
                                                        }
                                                    });
                
                fDestroyButton.addActionListener(new ActionListener()
                                                    {
                                                        public void actionPerformed(ActionEvent e)
                                                        {
                                                            // Register button for ActionListener.
                                                            fAdminUserPanel.registerOkayButton(okayButton);             
                                                        }
                                                    });
            }
        }
    }
}
