/*
 * Builds the Hosts pane: a table over the monitor's host table model plus actions for adding,
 * testing, delisting and starting or stopping services on hosts. Each action is paired with a
 * target source that decides which rows it acts on and whether it is enabled. The inner target
 * sources add host-specific rules on top of the base check, such as requiring every selected host
 * to be reachable and not running, or at least one job manager or worker on the selection. The
 * constructor hands the model to the base class, stores the test dialog and only then calls
 * init().
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.admincenter.services.action.AggregateTargetSource;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ModuleAction;
import com.mathworks.toolbox.distcomp.admincenter.services.action.TargetSource;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.HostTableModel;
import com.mathworks.toolbox.distcomp.admincenter.services.model.Hostname;
import com.mathworks.toolbox.distcomp.control.serviceinfo.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceStatus;
import com.mathworks.toolbox.distcomp.control.serviceinfo.WorkerServiceInfo;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;

/**
 * UI pane for containing hosts.
 */
@SuppressWarnings("serial")
public class HostsModulePane extends ModulePane<HostTableModel> {

    //==============================================================================================
    private final static String HELP = "AC_HOSTS_MODULE";
    
    //==============================================================================================
    private static final String COMP_NAME_ADD_HOSTS =  "addHosts";
    /**
     * Together with the add-hosts name above, these give each action built in initActions a
     * distinct component name.
     */
    private static final String COMP_NAME_TEST =       "test";
    private static final String COMP_NAME_START_JM =   "startJM";
    private static final String COMP_NAME_START_MDCE = "startMDCE";
    private static final String COMP_NAME_STOPMDCE =   "stopMDCE";
    private static final String COMP_NAME_DESTROYMDCE = "destroyMDCE";
    private static final String COMP_NAME_START_WORKERS = "startWorkers";
    private static final String COMP_NAME_STOP =       "stop";
    private static final String COMP_NAME_DESTROY =    "destroy";
    private static final String COMP_NAME_DELIST =     "delist";
    
    //==============================================================================================
    private final MJDialog fTestResultsDialog;

    /**
     * Assigned in initActions and returned by getAddHostsAction; it is null until initActions has
     * run.
     */
    private Action fAddAction;
    
    //==============================================================================================
    public HostsModulePane(ClientMonitor monitor, MJDialog testResultsDialog) {

        super(monitor.getHostTableModel(),
              ResourceStatics.sRes.getString("module.hosts.name"),
              HELP,
              monitor);
        // Assigned before init() is called, so the dialog is already in place for anything init()
        // reaches.
        fTestResultsDialog = testResultsDialog;
        init();
    }

    //==============================================================================================
    public Action getAddHostsAction(){
        // Returns the same instance that was placed in the shortcut and menu lists, so outside
        // callers trigger exactly that action.
        return fAddAction;
    }

    //==============================================================================================
    @Override
    protected void initActions() {
        // Actions are appended to whichever of these lists they should appear in, so one action
        // object can be shared by several placements.
        final List<Action> shortcutActions = getActionList(ActionPlacement.SHORTCUT);
        final List<Action> popActions      = getActionList(ActionPlacement.POPUP );
        final List<Action> menuActions     = getActionList(ActionPlacement.MENUBAR);

        // Targets every selected row with no extra condition; only the delist action uses it.
        final ServiceInfoTableTargetSource allHostsTargetSource = 
            new ServiceInfoTableTargetSource(getMonitor(), getTable());

        // Selected rows filtered to those whose status is RUNNING; it feeds the start-workers
        // aggregate further down.
        final TargetSource runningHostsTargetSource = 
            new ServiceStatusTargetSource(getMonitor(), getTable(), ServiceStatus.RUNNING);
        
        // Requires at least one selected host to report a job manager or worker name; used to gate
        // stop-all.
        final ServiceInfoTableTargetSource atLeastOneRunningHostsTargetSource = 
            new AtLeastOneRunningProcessInSelected(getTable());

        // Requires some job manager or worker service known to the monitor to sit on a selected
        // host; used to gate destroy-all.
        final ServiceInfoTableTargetSource atLeastOneHostTargetSource = 
            new AtLeastOneProcessInSelected(getTable());

        // Enabled only when exactly one selected host is running, because starting a job manager
        // targets a single host.
        final TargetSource exactlyOneRunningTargetSource = 
            new ServiceStatusTargetSource(getMonitor(), 
                                          getTable(), ServiceStatus.RUNNING, 
                                          ServiceInfoTableTargetSource.CountQuality.EXACTLY_ONE);

        // Takes its rows from the whole host table model rather than from the table selection.
        final TargetSource allHostsAsTargetSource =
            new TableModelRowsTargetSource<>(getMonitor().getHostTableModel(), false);

        // The instance is also kept in fAddAction so callers outside the pane can reuse it.
        final AddHostsAction addAction = new AddHostsAction(null,
                                                            COMP_NAME_ADD_HOSTS,
                                                            getResponseHandler(),
                                                            getMonitor(),
                                                            getProgressListener(),
                                                            getErrorHandler());

        shortcutActions.add(addAction);
        menuActions.add(addAction);
        fAddAction = addAction;

        // Ignores its target source at run time: it only centres the shared results dialog on the
        // dialog's owner and shows it.
        final Action testAction = new ModuleAction(ResourceStatics.sRes.getString("module.hosts.action.testing"),
                                                   allHostsAsTargetSource,
                                                   COMP_NAME_TEST) {
                public void actionPerformed(ActionEvent event) {
                    fTestResultsDialog.setLocationRelativeTo(fTestResultsDialog.getOwner());
                    fTestResultsDialog.show();
                }
            };
        
        // Start and stop the cluster service (mdce) on the selected hosts.
        final AllReachableAndNotRunningMDCE allReachableAndNotRunning = new AllReachableAndNotRunningMDCE(getTable());
        // Starting the cluster service is allowed only when every selected host is resolvable and
        // not yet running.
        final Action startMDCEAction = new StartMDCEAction(
                ResourceStatics.sRes.getString("module.hosts.action.startmdce"),
                allReachableAndNotRunning, COMP_NAME_START_MDCE, getResponseHandler(), getMonitor(),
                getProgressListener(), getErrorHandler());
        final AllRunningMDCE allRunning = new AllRunningMDCE(getTable());
        // Stop and destroy share one AllRunningMDCE source, so both are enabled only when every
        // selected host is running.
        final Action stopMDCEAction = new StopMDCEAction(StopActionEnum.STOP, allRunning, COMP_NAME_STOPMDCE,
                getResponseHandler(), getMonitor(), getProgressListener(), getErrorHandler());
        final Action destroyMDCEAction = new StopMDCEAction(StopActionEnum.DESTROY, allRunning, COMP_NAME_DESTROYMDCE,
                getResponseHandler(), getMonitor(), getProgressListener(), getErrorHandler());
        // Destroy is left out of the shortcut list and is reachable only from the popup and the
        // menu bar.
        shortcutActions.add(startMDCEAction);
        shortcutActions.add(stopMDCEAction);
        popActions.add(startMDCEAction);
        popActions.add(stopMDCEAction);
        popActions.add(destroyMDCEAction);
        menuActions.add(startMDCEAction);
        menuActions.add(stopMDCEAction);
        menuActions.add(destroyMDCEAction);

        // Test is added after the MDCE actions, so it follows them in the shortcut and menu lists.
        shortcutActions.add(testAction);
        menuActions.add(testAction);

        final Action startJMAction = new StartJMAction(
                                            ResourceStatics.sRes.getString("module.hosts.action.startjm"),
                                            exactlyOneRunningTargetSource,
                                            COMP_NAME_START_JM,
                                            getResponseHandler(),
                                            getMonitor(),
                                            getProgressListener(),
                                            getErrorHandler());
        popActions.add(startJMAction);
        menuActions.add(startJMAction);


        // Combines the host-table rows with the running selected hosts into one source for the
        // start-workers action.
        TargetSource runningJobManagersAndHostsTargetSource
                = new AggregateTargetSource(
                allHostsAsTargetSource, runningHostsTargetSource);
        
        Action startWorkersAction =  new StartWorkersAction(ResourceStatics.sRes.getString("module.hosts.action.startworkers"),
                                            runningJobManagersAndHostsTargetSource,
                                            COMP_NAME_START_WORKERS,
                                            getResponseHandler(),
                                            getMonitor(),
                                            getProgressListener(),
                                            getErrorHandler());
        popActions.add(startWorkersAction);
        menuActions.add(startWorkersAction);

        // Stop-all depends on the selected hosts reporting job manager or worker names; the
        // running state of those processes is not checked here.
        final Action stopAllAction = new StopAllAction(StopActionEnum.STOP,
                                                       atLeastOneRunningHostsTargetSource,
                                                       COMP_NAME_STOP,
                                                       getResponseHandler(),
                                                       getMonitor(),
                                                       getProgressListener(),
                                                       getErrorHandler());
        popActions.add(stopAllAction);
        menuActions.add(stopAllAction);

        // Destroy-all uses the broader check: any job manager or worker service on a selected
        // host, whatever its status.
        final Action destroyAllAction = new StopAllAction(StopActionEnum.DESTROY,
                                                          atLeastOneHostTargetSource,
                                                          COMP_NAME_DESTROY,
                                                          getResponseHandler(),
                                                          getMonitor(),
                                                          getProgressListener(),
                                                          getErrorHandler());
        popActions.add(destroyAllAction);
        menuActions.add(destroyAllAction);


        // Delisting applies to any selection, whatever the hosts' state.
        final Action delistAction = new DelistHostsAction(allHostsTargetSource, 
                                                          COMP_NAME_DELIST,
                                                          getResponseHandler(),
                                                          getMonitor(),
                                                          getProgressListener(),
                                                          getErrorHandler());
        popActions.add(delistAction);
        menuActions.add(delistAction);
    }

    //==============================================================================================
    @Override
    protected ServiceInfoTable<HostTableModel> createTable() {
        ServiceInfoTable<HostTableModel> table =
            new ServiceInfoTable<HostTableModel>(getTableModel());
        // Host name cells use a renderer built with showBoth true, so a host whose MDCS name
        // differs from its user name is shown as "mdcsName (userName)".
        table.setOverrideCellRenderer(Hostname.class, new HostnameRenderer(true));
        return table;
    }

    //==============================================================================================
    private class AtLeastOneRunningProcessInSelected extends ServiceInfoTableTargetSource {

        //----------------------------------------------------------------------------------------------
        AtLeastOneRunningProcessInSelected(ServiceInfoTable<?> table) {
            // Each inner source uses the outer pane's monitor, so it sees the same service data as
            // the pane.
            super(HostsModulePane.this.getMonitor(), table);
        }

        //----------------------------------------------------------------------------------------------
        @Override
        protected boolean areTargetsProper() {
            // The base check must pass first; after that the method returns true as soon as one
            // selected MDCS service lists a job manager or a worker. Targets that are not
            // MDCSServiceInfo are skipped. Example: with two selected hosts, where the first has
            // empty lists and the second lists one worker, the result is true.
            if (super.areTargetsProper()) {
                for (ServiceInfo info : getTargets()) {
                    if (info instanceof MDCSServiceInfo) {

                        MDCSServiceInfo mdcsInfo = (MDCSServiceInfo)info;
                        
                        // A null list and an empty list are treated alike, as having no processes.
                        if ((mdcsInfo.getJobManagerNames() != null &&
                            !mdcsInfo.getJobManagerNames().isEmpty()) ||
                            (mdcsInfo.getWorkerNames() != null &&
                            !mdcsInfo.getWorkerNames().isEmpty())) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    //==============================================================================================
    private class AtLeastOneProcessInSelected extends ServiceInfoTableTargetSource {

        //----------------------------------------------------------------------------------------------
        AtLeastOneProcessInSelected(ServiceInfoTable<?> table) {
            super(HostsModulePane.this.getMonitor(), table);
        }

        //----------------------------------------------------------------------------------------------
        @Override
        protected boolean areTargetsProper() {
            if (super.areTargetsProper()) {

                // Collecting host names into a set means that several selected rows for one host
                // count once.
                Set<String> selectedHostnames = new HashSet<String>();
                for (ServiceInfo info : getTargets()) {
                    selectedHostnames.add(info.getHostName());
                }

                // Scans every service the monitor knows, not only the selection, and matches them
                // to the selection by host name string.
                for (ServiceInfo serviceInfo : HostsModulePane.this.getMonitor().getServiceInfo()) {
                    // Only job manager and worker services count; any other service type on a
                    // selected host is ignored.
                    if (!(serviceInfo instanceof JobManagerServiceInfo) &&
                        !(serviceInfo instanceof WorkerServiceInfo)) {
                        continue;
                    }

                    if (selectedHostnames.contains(serviceInfo.getHostName())) {
                        return true;
                    }
                }
                // Reached when the base check passed but no job manager or worker runs on any
                // selected host.
                return false;
            }
            return false;
        }
    }

    /**
     * Target source where all targeted rows must be host-resolvable and not RUNNING.
     */
    private class AllReachableAndNotRunningMDCE extends ServiceInfoTableTargetSource {
        private AllReachableAndNotRunningMDCE(final ServiceInfoTable<?> table) {
            super(HostsModulePane.this.getMonitor(), table);
        }

        @Override
        protected boolean areTargetsProper() {
            if (!super.areTargetsProper()) {
                return false;
            }
            for (ServiceInfo service : getTargets()) {
                // Every target is expected to be an MDCSServiceInfo. A single unresolvable or
                // already running host disables the whole action.
                if (!((MDCSServiceInfo) service).isHostResolvable()
                        || service.getStatus().equals(ServiceStatus.RUNNING)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Target source where all targeted rows must be in the RUNNING state.
     */
    private class AllRunningMDCE extends ServiceInfoTableTargetSource {
        private AllRunningMDCE(final ServiceInfoTable<?> table) {
            super(HostsModulePane.this.getMonitor(), table);
        }

        @Override
        protected boolean areTargetsProper() {
            if (!super.areTargetsProper()) {
                return false;
            }
            for (ServiceInfo service : getTargets()) {
                // A single selected host in any status other than RUNNING disables stop and
                // destroy for the whole selection.
                if (!service.getStatus().equals(ServiceStatus.RUNNING)) {
                    return false;
                }
            }
            return true;
        }
    }
}
