/*
 * Job manager table pane: builds the job manager table and the actions that start, stop, resume,
 * destroy and restart job managers and start workers. The constructor passes the monitor's job
 * manager model to ModulePane and calls init. initActions pairs each action with a target source
 * that picks the rows it acts on. Resume uses the generic ServiceAction with an inline creator
 * that builds one resume subrequest per target. Placement varies by action: start is in the
 * toolbar and menu bar but not the popup, while destroy, restart and start workers are in the
 * popup and menu bar but not the toolbar.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ActionRequest;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ActionRequestCreator;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ServiceAction;
import com.mathworks.toolbox.distcomp.admincenter.services.action.SystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.TargetSource;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.HostTableModel;
import com.mathworks.toolbox.distcomp.admincenter.services.model.JobManagerTableModel;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceStatus;
import com.mathworks.toolbox.distcomp.control.servicerequest.JobManagerServiceRequest;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

/**
 * Job manager module panel.  Allows users to start and destroy job managers.
 */
public class JobManagerModulePane extends ModulePane<JobManagerTableModel> {

    /**
     * Help topic key passed to ModulePane.
     */
    private static final String HELP = "AC_JOBMANAGER_MODULE";

    /**
     * Component names, each passed to the action it labels.
     */
    private static final String COMP_NAME_START = "startJobManager";
    private static final String COMP_NAME_STOP = "stopJobManager";
    private static final String COMP_NAME_DESTROY = "destroy";
    private static final String COMP_NAME_RESUME = "resumeJobManager";
    private static final String COMP_NAME_RESTART = "restart";
    private static final String COMP_NAME_START_WORKERS = "startWorkers";

    public JobManagerModulePane(final ClientMonitor monitor) {
        // The display name and the action name come from two separate resource keys.
        super(monitor.getJobManagerTableModel(),
              ResourceStatics.sRes.getString("module.jobmanagers.name"),
              ResourceStatics.sRes.getString("module.jobmanagers.actionname"),
              HELP,
              monitor);
        init();
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.admincenter.services.view.ModulePane#initActions()
     */
    @Override
    protected void initActions() {
        final List<Action> globalActions = getActionList(ActionPlacement.SHORTCUT);
        final List<Action> popupActions = getActionList(ActionPlacement.POPUP);
        final List<Action> menuActions = getActionList(ActionPlacement.MENUBAR);
        
        // xRuns feeds stop and xStops feeds resume, so each applies only to rows already in the
        // opposite state.
        final ServiceStatusTargetSource xRuns = new ServiceStatusTargetSource(
                getMonitor(), getTable(), ServiceStatus.RUNNING);
        final ServiceStatusTargetSource xStops = new ServiceStatusTargetSource(
                getMonitor(), getTable(), ServiceStatus.STOPPED);
        // Any selected rows qualify, whatever their status; used by destroy.
        final ServiceInfoTableTargetSource selectedJmSource = new ServiceInfoTableTargetSource(getMonitor(), getTable());
        final ServiceStatusTargetSource xAtLeastOneRunning = new ServiceStatusTargetSource(
                getMonitor(), getTable(), ServiceStatus.RUNNING,
                ServiceInfoTableTargetSource.CountQuality.AT_LEAST_ONE);
        // Restart and start workers share this source, so each applies to exactly one running job
        // manager.
        final ServiceStatusTargetSource xExactlyOneRunning = new ServiceStatusTargetSource(
                getMonitor(), getTable(), ServiceStatus.RUNNING,
                ServiceInfoTableTargetSource.CountQuality.EXACTLY_ONE);
        // Start targets rows of the host table, not rows of this pane's job manager table.
        final TableModelRowsTargetSource<HostTableModel> hostTargetSource =
            new TableModelRowsTargetSource<HostTableModel>(getMonitor().getHostTableModel());
        
        final StartJMAction startAction = new StartJMAction(
                ResourceStatics.sRes.getString("module.jm.action.start"),
                hostTargetSource,
                COMP_NAME_START,
                getResponseHandler(),
                getMonitor(),
                getProgressListener(),
                getErrorHandler());
        // Add start to global actions and menu bar
        globalActions.add(startAction);
        menuActions.add(startAction);
        
        // The trailing false here and true for destroy below is the only argument that separates
        // the two uses of StopDestroyJMAction, apart from the target source and name.
        final StopDestroyJMAction stopAction = new StopDestroyJMAction(xRuns,
                COMP_NAME_STOP,
                getResponseHandler(),
                getMonitor(),
                getProgressListener(),
                getErrorHandler(),
                false);
        globalActions.add(stopAction);
        popupActions.add(stopAction);
        menuActions.add(stopAction);
        
        // Create an inline, anonymous inner class to create an appropriate resume request
        final ActionRequestCreator requestCreator = new ActionRequestCreator() {
            public ActionRequest createActionServiceRequest(final ActionEvent e,
                                                            final ClientMonitor monitor, 
                                                            final TargetSource targets,
                                                            final SystemErrorHandler errorHandler) {
                // The current targets are copied into an array sized by getTargets().size().
                final ServiceInfo[] targetServices = targets.getTargets().toArray(
                                                        new ServiceInfo[targets.getTargets().size()]);
                final List<JobManagerServiceRequest> subrequests = new ArrayList<JobManagerServiceRequest>();
                for (ServiceInfo service : targetServices) {
                    // One subrequest per target, built from its service name, its host and the
                    // monitor's base port; two stopped job managers yield two subrequests.
                    subrequests.add(JobManagerServiceRequest.createResumeRequest(
                                service.getServiceName(), 
                                service.getHost(), 
                                monitor.getBaseport()));
                }
                // All subrequests go out as a single ActionRequest with the supplied error
                // handler.
                return new ActionRequest(monitor, false, subrequests, errorHandler);
            }
        };
        
        // Resume is built from the generic ServiceAction with the creator above, and its targets
        // are the STOPPED rows from xStops.
        final ServiceAction resumeAction = new ServiceAction(
                ResourceStatics.sRes.getString("module.jm.action.resume"), 
                xStops, 
                COMP_NAME_RESUME,
                requestCreator,
                getResponseHandler(),
                getMonitor(),
                getProgressListener(),
                getErrorHandler());
        globalActions.add(resumeAction);
        popupActions.add(resumeAction);
        menuActions.add(resumeAction);
        
        final StopDestroyJMAction destroyAction = new StopDestroyJMAction(
                selectedJmSource, 
                COMP_NAME_DESTROY, 
                getResponseHandler(),
                getMonitor(),
                getProgressListener(),
                getErrorHandler(),
                true);
        // Destroy is not added to the toolbar, so it is reached only through the popup or the menu
        // bar.
        popupActions.add(destroyAction);
        menuActions.add(destroyAction);
        
        final RestartJMAction restartAction = new RestartJMAction(xExactlyOneRunning, 
                COMP_NAME_RESTART, 
                getResponseHandler(), 
                getMonitor(),
                getProgressListener(),
                getErrorHandler());
        // Restart, like destroy, appears only in the popup and the menu bar.
        popupActions.add(restartAction);
        menuActions.add(restartAction);
        
        final StartWorkersAction startWorkersAction = new StartWorkersAction(
                ResourceStatics.sRes.getString("module.jm.action.startworkers"), 
                xExactlyOneRunning, 
                COMP_NAME_START_WORKERS, 
                getResponseHandler(), 
                getMonitor(),
                getProgressListener(),
                getErrorHandler());
        // Start workers is added last, after restart, in both the popup and the menu bar.
        popupActions.add(startWorkersAction);
        menuActions.add(startWorkersAction);
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.admincenter.services.view.ModulePane#createTable()
     */
    @Override
    protected ServiceInfoTable<JobManagerTableModel> createTable() {
        // A plain table with no renderer overrides, unlike the hosts pane.
        return new ServiceInfoTable<JobManagerTableModel>(getTableModel());
    }
}
