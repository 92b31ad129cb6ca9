/*
 * Builds the Job Managers pane: a table over the monitor's job manager table model, with start,
 * stop, resume, destroy, restart and start-workers actions. Each action is enabled by a target
 * source that filters the selected rows by status and by count: running, stopped, at least one
 * running, exactly one running, or any. The start action is the exception and takes its targets
 * from the host table model instead of this table. Resume is built from the generic ServiceAction
 * with an inline creator that turns the targets into resume requests.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ActionRequest;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ActionRequestCreator;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ServiceAction;
import com.mathworks.toolbox.distcomp.admincenter.services.action.SystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.TargetSource;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.JobManagerTableModel;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceStatus;
import com.mathworks.toolbox.distcomp.control.servicerequest.JobManagerServiceRequest;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

/**
 * UI pane for containing job managers.
 *
 */
@SuppressWarnings("serial")
public class JobManagerModulePane extends ModulePane<JobManagerTableModel> {

    //==============================================================================================
    private final static String HELP = "AC_JOBMANAGER_MODULE";

    //==============================================================================================
    // Component names for actions

    private static final String COMP_NAME_START   = "start";
    /**
     * Together with the start name above, these give each action built in initActions a distinct
     * component name.
     */
    private static final String COMP_NAME_STOP    = "stop";
    private static final String COMP_NAME_DESTROY = "destroy";
    private static final String COMP_NAME_RESUME  = "resume";
    private static final String COMP_NAME_RESTART = "restart";
    
    private static final String COMP_NAME_START_WORKERS = "startWorkers";

    //==============================================================================================
    public JobManagerModulePane(ClientMonitor monitor) {
        super(monitor.getJobManagerTableModel(),
              ResourceStatics.sRes.getString("module.jobmanagers.name"),
              HELP,
              monitor);
        // Called only after the base class has been given the model, title, help key and monitor.
        init();
    }

    //==============================================================================================
    @Override
    protected void initActions() {
        final List<Action> shortcutActions = getActionList(ActionPlacement.SHORTCUT);
        final List<Action> popActions      = getActionList(ActionPlacement.POPUP);
        final List<Action> menuActions     = getActionList(ActionPlacement.MENUBAR);

        // Selected job managers that are RUNNING; used by stop.
        final TargetSource runningJobManagersTargetSource =
            new ServiceStatusTargetSource(getMonitor(),
                                          getTable(),
                                          ServiceStatus.RUNNING);

        // Needs at least one running job manager among the selected rows; used by restart.
        final ServiceInfoTableTargetSource atLeastOneRunningJobManagerTargetSource =
            new ServiceStatusTargetSource(getMonitor(),
                                          getTable(),
                                          ServiceStatus.RUNNING,
                                          ServiceInfoTableTargetSource.CountQuality.AT_LEAST_ONE);

        // Selected job managers that are STOPPED; only these can be resumed.
        final TargetSource stoppedJobManagersTargetSource =
            new ServiceStatusTargetSource(getMonitor(),
                                          getTable(),
                                          ServiceStatus.STOPPED);

        // Any selected job manager whatever its status; used by destroy.
        final TargetSource allJobManagersTargetSource =
            new ServiceInfoTableTargetSource(getMonitor(),
                                             getTable());

        // Needs exactly one running job manager selected, because start-workers targets a single
        // job manager.
        final TargetSource exactlyOneRunningTargetSource =
            new ServiceStatusTargetSource(getMonitor(),
                                          getTable(),
                                          ServiceStatus.RUNNING,
                                          ServiceInfoTableTargetSource.CountQuality.EXACTLY_ONE);

        // Rows come from the host table model rather than this pane's selection; this uses the
        // one-argument constructor, unlike the Hosts pane, which passes false.
        final TargetSource allHostsAsTargetSource =
            new TableModelRowsTargetSource<>(getMonitor().getHostTableModel());

        // Starting a job manager draws its targets from the host rows, not from the job manager
        // table.
        final Action startAction =  new StartJMAction(
                                        ResourceStatics.sRes.getString("module.jm.action.start"),
                                        allHostsAsTargetSource,
                                        COMP_NAME_START,
                                        getResponseHandler(),
                                        getMonitor(),
                                        getProgressListener(),
                                        getErrorHandler());

        shortcutActions.add(startAction);
        menuActions.add(startAction);

        // The final false goes with the stop component name; the destroy action below is the same
        // class with true.
        final Action stopAction = new StopDestroyJMAction(runningJobManagersTargetSource,
                                                          COMP_NAME_STOP,
                                                          getResponseHandler(),
                                                          getMonitor(),
                                                          getProgressListener(),
                                                          getErrorHandler(),
                                                          false);

        shortcutActions.add(stopAction);
        popActions.add(stopAction);
        menuActions.add(stopAction);


        // Builds one resume request per target, each keyed by that job manager's service name and
        // host, and bundles them into a single ActionRequest with the error handler.
        final ActionRequestCreator resumeRequestCreator = new ActionRequestCreator() {

            public ActionRequest createActionServiceRequest(ActionEvent event,
                                                            ClientMonitor monitor,
                                                            TargetSource targetSource,
                                                            SystemErrorHandler handler) {
                // The targets are copied into an array first, so the loop walks a fixed snapshot
                // of the target collection.
                ServiceInfo[] services = targetSource.getTargets().toArray(new ServiceInfo[targetSource.getTargets().size()]);
                final List<JobManagerServiceRequest> requests = new ArrayList<JobManagerServiceRequest>();
                for (ServiceInfo info : services) {
                    requests.add(JobManagerServiceRequest.createResumeRequest(info.getServiceName(), info.getHost()));
                }
                return new ActionRequest(monitor, false, requests, handler);
            }
        };

        // Resume is enabled only for stopped job managers, which makes it the counterpart of stop.
        final Action resumeAction = new ServiceAction(ResourceStatics.sRes.getString("module.jm.action.resume"),
                                                      stoppedJobManagersTargetSource,
                                                      COMP_NAME_RESUME,
                                                      resumeRequestCreator,
                                                      getResponseHandler(),
                                                      getMonitor(),
                                                      getProgressListener(),
                                                      getErrorHandler());
        shortcutActions.add(resumeAction);
        popActions.add(resumeAction);
        menuActions.add(resumeAction);

        // Destroy applies to any selected job manager, running or not, and passes true where stop
        // passes false.
        final Action destroyAction = new StopDestroyJMAction(allJobManagersTargetSource,
                                                             COMP_NAME_DESTROY,
                                                             getResponseHandler(),
                                                             getMonitor(),
                                                             getProgressListener(),
                                                             getErrorHandler(),
                                                             true);

        popActions.add(destroyAction);
        menuActions.add(destroyAction);


        // Restart needs at least one running job manager in the selection.
        final Action restartAction = new RestartJMAction(atLeastOneRunningJobManagerTargetSource,
                                                         COMP_NAME_RESTART,
                                                         getResponseHandler(),
                                                         getMonitor(),
                                                         getProgressListener(),
                                                         getErrorHandler());
        popActions.add(restartAction);
        menuActions.add(restartAction);


        // Start-workers is tied to exactly one running job manager, mirroring start job manager in
        // the Hosts pane.
        final Action startWorkersAction =  new StartWorkersAction(ResourceStatics.sRes.getString("module.jm.action.startworkers"),
                                            exactlyOneRunningTargetSource,
                                            COMP_NAME_START_WORKERS,
                                            getResponseHandler(),
                                            getMonitor(),
                                            getProgressListener(),
                                            getErrorHandler());
        popActions.add(startWorkersAction);
        menuActions.add(startWorkersAction);
    }

    //==============================================================================================
    @Override
    protected ServiceInfoTable<JobManagerTableModel> createTable() {
       // Uses the table's default renderers; unlike the Hosts pane, it sets no renderer override
       // for any column type.
       return new ServiceInfoTable<JobManagerTableModel>(getTableModel());
    }

}
