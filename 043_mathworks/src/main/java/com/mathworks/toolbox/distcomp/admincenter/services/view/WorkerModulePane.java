/*
 * Builds the workers module of the admin view: a table over the monitor's worker model, plus
 * actions that start, stop, resume, destroy and restart workers. The constructor hands the model,
 * localized name, help key and monitor to ModulePane and then calls init(). initActions places
 * each action in one or more of the shortcut, popup and menu bar lists that ModulePane supplies.
 * Each action pairs a TargetSource, which picks the rows it acts on, with the shared response
 * handler, progress listener and error handler, so all five report through the same channels.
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

public class WorkerModulePane extends ModulePane<WorkerTableModel> {
    /**
     * Help key passed to ModulePane; the COMP_NAME constants below are the component names given
     * to each action in initActions.
     */
    private static final String HELP = "AC_WORKER_MODULE";
    private static final String COMP_NAME_START = "start";
    private static final String COMP_NAME_STOP = "stop";
    private static final String COMP_NAME_DESTROY = "destroy";
    private static final String COMP_NAME_RESUME = "resume";
    private static final String COMP_NAME_RESTART = "restart";
    
    public WorkerModulePane(final ClientMonitor monitor) {
        super(monitor.getWorkerTableModel(), ResourceStatics.sRes.getString("module.workers.name"),
                HELP, monitor);
        init();
    }
    
    @Override
    protected void initActions() {
        // Actions are added to the lists returned here, and the same action object goes into every
        // list it appears in.
        final List<ServiceAction> commonActions = getActionList(ActionPlacement.SHORTCUT);
        final List<ServiceAction> popupActions = getActionList(ActionPlacement.POPUP);
        final List<ServiceAction> menuBarActions = getActionList(ActionPlacement.MENUBAR);
        
        // Covers any selected worker row, whatever its status; only the destroy action uses it.
        final ServiceInfoTableTargetSource allWorkerSource = 
            new ServiceInfoTableTargetSource(getMonitor(), getTable());

        
        // Covers running workers with CountQuality.AT_LEAST_ONE and is used only by restart. Stop
        // uses runningWorkerSource2, which is built the same way but without a count quality.
        final ServiceStatusTargetSource runningWorkerSource = 
            new ServiceStatusTargetSource(getMonitor(), getTable(), ServiceStatus.RUNNING,
                    ServiceInfoTableTargetSource.CountQuality.AT_LEAST_ONE);
        
        // Start action works with hosts and job managers.
        final AggregateTargetSource agregateSource = new AggregateTargetSource(
                new TableModelRowsTargetSource<>(getMonitor().getHostTableModel()),
                new TableModelRowsTargetSource<>(getMonitor().getJobManagerTableModel()));
        
        // Covers stopped workers; these are the targets of resume.
        final ServiceStatusTargetSource stoppedWorkerSource = 
            new ServiceStatusTargetSource(getMonitor(), getTable(), 
                            ServiceStatus.STOPPED);
        
        final ServiceStatusTargetSource runningWorkerSource2 = 
            new ServiceStatusTargetSource(getMonitor(), getTable(), ServiceStatus.RUNNING);
        

        
        // Create actions
        final StartWorkersAction startAction =
            new StartWorkersAction(
                    ResourceStatics.sRes.getString("module.workers.action.start"),
                    agregateSource,
                    COMP_NAME_START,
                    getResponseHandler(),
                    getMonitor(),
                    getProgressListener(),
                    getErrorHandler());
        // Start is added to the shortcut and menu bar lists but not to the popup list.
        commonActions.add(startAction);
        menuBarActions.add(startAction);
        
        final StopWorkersAction stopAction = new StopWorkersAction(
                StopActionEnum.STOP, runningWorkerSource2, 
                    COMP_NAME_STOP, getResponseHandler(), getMonitor(), getProgressListener(),
                    getErrorHandler());
        commonActions.add(stopAction);
        popupActions.add(stopAction);
        menuBarActions.add(stopAction);
        
        // Builds one resume request per selected worker from its service name, host and job
        // manager host name. Targets that are not WorkerServiceInfo are skipped, so a selection
        // with no workers yields an ActionRequest over an empty collection.
        final ActionRequestCreator WORKER_RESUME_CREATOR = new ActionRequestCreator() {
            public ActionRequest createActionServiceRequest(final ActionEvent evt,
                                                            final ClientMonitor monitor,
                                                            final TargetSource targetSource,
                                                            final SystemErrorHandler errorQueue) {
                final Collection<WorkerServiceRequest> requests = new ArrayList<>();
                for (ServiceInfo serviceInfo : targetSource.getTargets()) {
                    if (!(serviceInfo instanceof WorkerServiceInfo)) {
                        continue;
                    }
                    final WorkerServiceInfo workerInfo = (WorkerServiceInfo)serviceInfo;
                    requests.add(WorkerServiceRequest.createResumeRequest(workerInfo.getServiceName(), 
                                workerInfo.getHost(), workerInfo.getJobManagerHostName()));
                }
                return new ActionRequest(monitor, false, requests, errorQueue);
            }
        };
        
        // Resume uses the generic ServiceAction with the creator above, while stop, destroy and
        // restart each use StopWorkersAction with a StopActionEnum value.
        final ServiceAction resumeAction = new ServiceAction(
                ResourceStatics.sRes.getString("module.workers.action.resume"),
                stoppedWorkerSource, COMP_NAME_RESUME, 
                WORKER_RESUME_CREATOR, getResponseHandler(), getMonitor(), getProgressListener(),
                getErrorHandler());
        commonActions.add(resumeAction);
        popupActions.add(resumeAction);
        menuBarActions.add(resumeAction);

        // Destroy and restart, like start, are left out of the shortcut list. Destroy targets
        // every selected worker; restart targets only running ones.
        final StopWorkersAction destroyAction = new StopWorkersAction(
                StopActionEnum.DESTROY, allWorkerSource, 
                COMP_NAME_DESTROY, getResponseHandler(), getMonitor(), getProgressListener(), 
                getErrorHandler());
        popupActions.add(destroyAction);
        menuBarActions.add(destroyAction);

        final StopWorkersAction restartAction = new StopWorkersAction(
                StopActionEnum.RESTART, runningWorkerSource, 
                COMP_NAME_RESTART, getResponseHandler(), getMonitor(), getProgressListener(),
                getErrorHandler());
        popupActions.add(restartAction);
        menuBarActions.add(restartAction);

    }

    @Override
    protected ServiceInfoTable<WorkerTableModel> createTable() {
        // Returns a plain ServiceInfoTable over this pane's worker model, with no worker-specific
        // subclass.
        return new ServiceInfoTable<WorkerTableModel>(getTableModel());
    }

}
