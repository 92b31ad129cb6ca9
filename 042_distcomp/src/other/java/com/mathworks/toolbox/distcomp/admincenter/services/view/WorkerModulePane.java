/*
 * Builds the worker module pane over the monitor's worker table and defines the actions that act
 * on workers. initActions pairs each of start, stop, resume, destroy and restart with a target
 * source that picks what the action acts on. It then adds the action to the shortcut, popup and
 * menu-bar lists that decide where it appears. Start takes its targets from the host and job
 * manager tables rather than from workers. Resume is the only action whose requests are built
 * inline here.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ActionRequest;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ActionRequestCreator;
import com.mathworks.toolbox.distcomp.admincenter.services.action.AggregateTargetSource;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ServiceAction;
import com.mathworks.toolbox.distcomp.admincenter.services.action.SystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.TargetSource;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.WorkerTableModel;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceStatus;
import com.mathworks.toolbox.distcomp.control.serviceinfo.WorkerServiceInfo;
import com.mathworks.toolbox.distcomp.control.servicerequest.WorkerServiceRequest;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WorkerModulePane extends com.mathworks.toolbox.distcomp.admincenter.services.view.ModulePane<WorkerTableModel>
{
    private static final String HELP = "AC_WORKER_MODULE";
    private static final String COMP_NAME_START = "startWorker";
    private static final String COMP_NAME_STOP = "stopWorker";
    private static final String COMP_NAME_DESTROY = "destroy";
    private static final String COMP_NAME_RESUME = "resumeWorker";
    private static final String COMP_NAME_RESTART = "restart";

    public WorkerModulePane(final ClientMonitor monitor)
    {
        // The module's name resource is passed twice, filling two parameters of ModulePane.
        super(monitor.getWorkerTableModel(), ResourceStatics.sRes.getString("module.workers.name"),
              ResourceStatics.sRes.getString("module.workers.name"), HELP, monitor);
        init();
    }

    @SuppressWarnings("unchecked")
    protected void initActions()
    {
        final List<ServiceAction> shortcutActions
                = getActionList(ActionPlacement.SHORTCUT);
        final List<ServiceAction> popupActions
                = getActionList(ActionPlacement.POPUP);
        final List<ServiceAction> menubarActions
                = getActionList(ActionPlacement.MENUBAR);

        // Targets taken from the worker table as a whole; used only by destroy, so it is not
        // limited by worker status.
        final TargetSource tableRowSource =
                new ServiceInfoTableTargetSource(getMonitor(), getTable());
        // Running workers with the AT_LEAST_ONE count quality; used by restart, while
        // stopWorkerSource filters the same status without it.
        final TargetSource runningWorkerSource =
                new ServiceStatusTargetSource(getMonitor(), getTable(), ServiceStatus.RUNNING,
                                              ServiceInfoTableTargetSource.CountQuality.AT_LEAST_ONE);
        // Start draws its targets from the host and job manager tables, combined, not from the
        // worker table this pane shows.
        final TargetSource startWorkerSource =
                new AggregateTargetSource(new TableModelRowsTargetSource(getMonitor().getHostTableModel()),
                                          new TableModelRowsTargetSource(getMonitor().getJobManagerTableModel()));
        // Stopped workers only; resume uses this source.
        final TargetSource stoppedWorkerSource =
                new ServiceStatusTargetSource(getMonitor(), getTable(), ServiceStatus.STOPPED);
        final TargetSource stopWorkerSource =
                new ServiceStatusTargetSource(getMonitor(), getTable(), ServiceStatus.RUNNING);

        //Start
        final ServiceAction startAction = new StartWorkersAction(ResourceStatics.sRes.getString("module.workers.action.start"),
                                                          startWorkerSource, COMP_NAME_START, getResponseHandler(), getMonitor(),
                                                          getProgressListener(), getErrorHandler());
        // Start appears as a shortcut and in the menu bar but not in the worker table's popup.
        shortcutActions.add(startAction);
        menubarActions.add(startAction);

        //Stop
        final ServiceAction stopAction = new StopWorkersAction(StopActionEnum.STOP,
                                                               stopWorkerSource, COMP_NAME_STOP, getResponseHandler(), getMonitor(),
                                                               getProgressListener(), getErrorHandler());
        // Stop is placed in all three lists, as is resume below.
        shortcutActions.add(stopAction);
        popupActions.add(stopAction);
        menubarActions.add(stopAction);

        //Resume
        final ActionRequestCreator resumeRequestCreator = new ActionRequestCreator()
        {
            public ActionRequest createActionServiceRequest(final ActionEvent actionEvent,
                                                            final ClientMonitor monitor, final TargetSource targetSource,
                                                            final SystemErrorHandler errorHandler)
            {
                final Collection serviceRequests =
                        new ArrayList<>();
                for (final ServiceInfo target : targetSource.getTargets())
                {
                    // Targets that are not WorkerServiceInfo are skipped, so a mixed selection
                    // still produces requests only for workers.
                    if (!(target instanceof WorkerServiceInfo))
                    {
                        continue;
                    }
                    final WorkerServiceInfo worker = (WorkerServiceInfo) target;
                    serviceRequests.add(
                            WorkerServiceRequest.createResumeRequest(worker.getServiceName(), worker.getHost(),
                                                                     worker.getJobManagerHostName()));
                }
                // Always marked with false here, even when no worker matched and the list is
                // empty.
                return new ActionRequest(monitor, false, serviceRequests, errorHandler);
            }
        };
        final ServiceAction resumeAction = new ServiceAction(ResourceStatics.sRes.getString("module.workers.action.resume"),
                                                             stoppedWorkerSource, COMP_NAME_RESUME, resumeRequestCreator,
                                                             getResponseHandler(), getMonitor(), getProgressListener(), getErrorHandler());
        shortcutActions.add(resumeAction);
        popupActions.add(resumeAction);
        menubarActions.add(resumeAction);

        //Destroy
        final ServiceAction destroyAction = new StopWorkersAction(StopActionEnum.DESTROY,
                                                                  tableRowSource, COMP_NAME_DESTROY, getResponseHandler(), getMonitor(),
                                                                  getProgressListener(), getErrorHandler());
        popupActions.add(destroyAction);
        menubarActions.add(destroyAction);

        //Restart
        final ServiceAction restartAction = new StopWorkersAction(StopActionEnum.RESTART,
                                                                  runningWorkerSource, COMP_NAME_RESTART, getResponseHandler(),
                                                                  getMonitor(), getProgressListener(), getErrorHandler());
        popupActions.add(restartAction);
        menubarActions.add(restartAction);
    }

    /**
     * Returns a new table bound to the pane's worker table model.
     */
    protected ServiceInfoTable<WorkerTableModel> createTable()
    {
        return new ServiceInfoTable<>(getTableModel());
    }
}
