/*
 * Hosts table pane: builds the hosts table with a hostname renderer and the actions that add,
 * delist, start, stop, destroy and test hosts. The constructor passes the monitor's host table
 * model and names to ModulePane and then calls init. initActions pairs each action with a target
 * source that decides which table rows it acts on. Two inner target sources add status checks on
 * top of the base selection check. The same action instances go into the toolbar, popup and menu
 * bar lists, so an action's state is shared across all three.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.admincenter.services.action.AggregateTargetSource;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ModuleAction;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.HostTableModel;
import com.mathworks.toolbox.distcomp.admincenter.services.model.Hostname;
import com.mathworks.toolbox.distcomp.admincenter.services.model.JobManagerTableModel;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceStatus;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;

/**
 * Hosts module panel.  Allows users to add, delist, and interact with hosts.
 */
public class HostsModulePane extends ModulePane<HostTableModel> {

    /**
     * Help topic key passed to ModulePane.
     */
    private static final String HELP = "AC_HOSTS_MODULE";
    
    /**
     * Component names, each passed to the action it labels.
     */
    private static final String COMP_NAME_ADD_HOSTS = "addHosts";
    private static final String COMP_NAME_TEST = "test";
    private static final String COMP_NAME_START_JM = "startJM";
    private static final String COMP_NAME_START_MDCE = "startMDCE";
    private static final String COMP_NAME_STOPMDCE = "stopMDCE";
    private static final String COMP_NAME_DESTROYMDCE = "destroyMDCE";
    private static final String COMP_NAME_START_WORKERS = "startWorkers";
    private static final String COMP_NAME_DELIST = "delist";

    /**
     * Dialog supplied by the caller and shown by the test action; this pane only positions and
     * shows it.
     */
    private final MJDialog fTestResultsDialog;
    /**
     * Set in initActions; getAddHostsAction returns null until then.
     */
    private Action         fAddAction;
    
    public HostsModulePane(final ClientMonitor monitor, final MJDialog testDisplayDialog) {
        super(monitor.getHostTableModel(),
              ResourceStatics.sRes.getString("module.hosts.name"),
              ResourceStatics.sRes.getString("module.hosts.name"),
              HELP,
              monitor);
        this.fTestResultsDialog = testDisplayDialog;
        init();
    }
    
    /**
     * @return Add hosts action, or <tt>null</tt> if the actions have not been
     *         created yet.
     */
    public Action getAddHostsAction() {
        return this.fAddAction;
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.admincenter.services.view.ModulePane#initActions()
     */
    @Override
    protected void initActions() {
        // Actions are appended to these lists in display order, with null entries inserted between
        // groups in the popup and menu lists.
        final List<Action> globalActions = getActionList(ActionPlacement.SHORTCUT);
        final List<Action> popupActions = getActionList(ActionPlacement.POPUP);
        final List<Action> menuActions = getActionList(ActionPlacement.MENUBAR);
        
        // Targets whatever rows are selected, with no status check; used by delist.
        final ServiceInfoTableTargetSource selectedRowSource = new ServiceInfoTableTargetSource(getMonitor(), getTable());
        
        // Selected rows in the RUNNING state under the default count rule; combined below for
        // starting workers.
        final ServiceStatusTargetSource xRunnings = new ServiceStatusTargetSource(getMonitor(),
                getTable(),
                ServiceStatus.RUNNING);
        
        // Same status filter but with EXACTLY_ONE, so starting a job manager applies to a single
        // running host.
        final ServiceStatusTargetSource xSuccessfulRunnings = new ServiceStatusTargetSource(getMonitor(),
                getTable(),
                ServiceStatus.RUNNING,
                ServiceInfoTableTargetSource.CountQuality.EXACTLY_ONE);
        
        // Rows of the monitor's job manager table, combined with running hosts as the
        // start-workers target.
        final TableModelRowsTargetSource<JobManagerTableModel> jmRowsTargetSource =
            new TableModelRowsTargetSource<JobManagerTableModel>(getMonitor().getJobManagerTableModel());

        // Host table rows built with the flag false; only the test action uses this source.
        final TableModelRowsTargetSource<HostTableModel> ipToAwakenSource =
            new TableModelRowsTargetSource<HostTableModel>(getMonitor().getHostTableModel(), false);
        
        // The first argument is null here, whereas the other actions receive a resource label.
        this.fAddAction = new AddHostsAction(null,
                                   COMP_NAME_ADD_HOSTS,
                                   getResponseHandler(),
                                   getMonitor(),
                                   getProgressListener(),
                                   getErrorHandler());
        // Local alias so the same instance is added to all three placement lists.
        final Action addAction = this.fAddAction;
        // Start MDCE applies only when every target passes the checks in
        // AllReachableAndNotRunningMDCE.
        final AllReachableAndNotRunningMDCE allReachableAndNotRunning = new AllReachableAndNotRunningMDCE(getTable());
        final StartMDCEAction startMDCEAction = new StartMDCEAction(
                ResourceStatics.sRes.getString("module.hosts.action.startmdce"),
                allReachableAndNotRunning,
                COMP_NAME_START_MDCE,
                getResponseHandler(),
                getMonitor(),
                getProgressListener(),
                getErrorHandler());
        // One target source shared by stop and destroy, so both require every target to be
        // running.
        final AllRunningMDCE allRunning = new AllRunningMDCE(getTable());
        final StopMDCEAction stopMDCEAction = new StopMDCEAction(
                StopActionEnum.STOP,
                allRunning,
                COMP_NAME_STOPMDCE,
                getResponseHandler(),
                getMonitor(),
                getProgressListener(),
                getErrorHandler());
        // Same class as stop; only StopActionEnum.DESTROY and the component name differ.
        final StopMDCEAction destroyMDCEAction = new StopMDCEAction(
                StopActionEnum.DESTROY,
                allRunning,
                COMP_NAME_DESTROYMDCE,
                getResponseHandler(),
                getMonitor(),
                getProgressListener(),
                getErrorHandler());
        // Test ignores its targets when run; it places the results dialog relative to its owner
        // and shows it.
        final ModuleAction testAction = new ModuleAction(
                ResourceStatics.sRes.getString("module.hosts.action.testing"),
                ipToAwakenSource,
                COMP_NAME_TEST) {
            public void actionPerformed(final ActionEvent e) {
                fTestResultsDialog.setLocationRelativeTo(fTestResultsDialog.getOwner());
                fTestResultsDialog.show();
            }
        };
        final StartJMAction startJobManagerAction = new StartJMAction(
                ResourceStatics.sRes.getString("module.hosts.action.startjm"),
                xSuccessfulRunnings,
                COMP_NAME_START_JM,
                getResponseHandler(),
                getMonitor(),
                getProgressListener(),
                getErrorHandler());
        // AggregateTargetSource merges the job manager rows with the running selected hosts.
        final StartWorkersAction startWorkersAction = new StartWorkersAction(
                ResourceStatics.sRes.getString("module.hosts.action.startworkers"),
                new AggregateTargetSource(jmRowsTargetSource, xRunnings),
                COMP_NAME_START_WORKERS,
                getResponseHandler(),
                getMonitor(),
                getProgressListener(),
                getErrorHandler());
        final DelistHostsAction delistAction = new DelistHostsAction(
                selectedRowSource,
                COMP_NAME_DELIST,
                getResponseHandler(),
                getMonitor(),
                getProgressListener(),
                getErrorHandler());
 
        // The basic toolbar gets add, start MDCE, stop MDCE, and test
        globalActions.add(addAction);
        // The toolbar holds four actions, while delist, destroy, start job manager and start
        // workers appear only in the popup and menu bar.
        globalActions.add(startMDCEAction);
        globalActions.add(stopMDCEAction);
        globalActions.add(testAction);
        // Popup menu
        popupActions.add(addAction);
        // Popup groups are: add and delist; MDCE start, stop and destroy; job manager and workers;
        // test.
        popupActions.add(delistAction);
        popupActions.add(null);
        popupActions.add(startMDCEAction);
        popupActions.add(stopMDCEAction);
        popupActions.add(destroyMDCEAction);
        popupActions.add(null);
        popupActions.add(startJobManagerAction);
        popupActions.add(startWorkersAction);
        popupActions.add(null);
        popupActions.add(testAction);
        // Menu bar
        menuActions.add(addAction);
        // The menu bar repeats the popup order exactly.
        menuActions.add(delistAction);
        menuActions.add(null);
        menuActions.add(startMDCEAction);
        menuActions.add(stopMDCEAction);
        menuActions.add(destroyMDCEAction);
        menuActions.add(null);
        menuActions.add(startJobManagerAction);
        menuActions.add(startWorkersAction);
        menuActions.add(null);
        menuActions.add(testAction);
    }    
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.admincenter.services.view.ModulePane#createTable()
     */
    @Override
    protected ServiceInfoTable<HostTableModel> createTable() {
        // The table wraps the same model that was passed to the superclass.
        final ServiceInfoTable<HostTableModel> table = new ServiceInfoTable<HostTableModel>(getTableModel());
        // Cells of type Hostname are drawn by a HostnameRenderer built with true instead of the
        // default renderer.
        table.setOverrideCellRenderer(Hostname.class, new HostnameRenderer(true));
        return table;
    }

    /**
     * Target source where all targeted rows must be:
     * <ul>
     *   <li>Host-resolvable</li>
     *   <li>In the NOT RUNNING state</li>
     *   <li>Not of an unsupported version</li>
     *  </ul>
     */
    private class AllReachableAndNotRunningMDCE extends ServiceInfoTableTargetSource {
        /**
         * Borrows the enclosing pane's monitor, so it can only be created from inside a
         * HostsModulePane.
         */
        private AllReachableAndNotRunningMDCE(final ServiceInfoTable<?> table) {
            super(HostsModulePane.this.getMonitor(), table);
        }
        protected boolean areTargetsProper() {
            // The base check runs first; if it fails, the rows are never inspected.
            if (!super.areTargetsProper()) {
                return false;
            }
            // One unacceptable row rejects the whole selection; three rows with one RUNNING give
            // false.
            for (ServiceInfo service : getTargets()) {
                boolean acceptable = true;
                // The cast requires every target to be an MDCSServiceInfo; an unresolvable host is
                // rejected before its status is read.
                if (!((MDCSServiceInfo)service).isHostResolvable()) {
                    acceptable = false;
                } else if (service.getStatus().equals(ServiceStatus.RUNNING)) {
                    acceptable = false;
                } else if (service.getStatus().equals(ServiceStatus.UNSUPPORTED_VERSION)) {
                    acceptable = false;
                }
                if (!acceptable) {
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
        
        /**
         * The base check runs before the status loop, as in AllReachableAndNotRunningMDCE.
         */
        protected boolean areTargetsProper() {
            if (!super.areTargetsProper()) {
                return false;
            }
            boolean acceptable = true;
            for (ServiceInfo service : getTargets()) {
                // Stops at the first target that is not RUNNING, since one such row already
                // decides the result.
                if (!service.getStatus().equals(ServiceStatus.RUNNING)) {
                    acceptable = false;
                    break;
                }
            }
            return acceptable;
        }
    }
}
