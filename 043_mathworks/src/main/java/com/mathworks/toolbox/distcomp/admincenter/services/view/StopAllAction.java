/*
 * Builds the "stop all" or "destroy all" service action for the selected hosts. The constructor
 * hands ServiceAction a display name and a StopAllRequestCreator bound to the chosen action. When
 * the creator is asked for requests, it first collects job manager and worker names per host, from
 * the targets for STOP and from the client monitor's tables for DESTROY. It then shows a
 * StopAllDialog listing them and, unless the user cancels, turns every name into a per-host stop
 * or destroy request. Only STOP and DESTROY are handled; RESTART is rejected by assertions.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.mwswing.MJAbstractAction;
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
import com.mathworks.toolbox.distcomp.control.serviceinfo.WorkerServiceInfo;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.control.servicerequest.JobManagerServiceRequest;
import com.mathworks.toolbox.distcomp.control.servicerequest.WorkerServiceRequest;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Action used to stop all processes.
 *
 */
public class StopAllAction extends ServiceAction {

    /**
     * Create action for stopping all processes.
     *
     * @param aStopAction  Type of action - stop or destroy.
     * @param aTargetSource  Context sensitive source of targets.
     * @param aDescription  Action description.
     * @param aResponseHandler  Handler for action response.
     * @param aClientMonitor  Monitor shared between client and services.
     * @param aSubmissionProgressListener  Listener for submission progress.
     */
    public StopAllAction(final StopActionEnum aStopAction,
                         final TargetSource aTargetSource,
                         final String aDescription,
                         final ResponseHandler aResponseHandler,
                         final ClientMonitor aClientMonitor,
                         final SubmissionProgressListener aSubmissionProgressListener,
                         final SystemErrorHandler aSystemErrorHandler) {
        // getName is static and called inside the super call, so the RESTART check and the name
        // lookup run before ServiceAction is built.
        super(getName(aStopAction),
              aTargetSource,
              aDescription,
              new StopAllRequestCreator(aStopAction),
              aResponseHandler,
              aClientMonitor,
              aSubmissionProgressListener,
              aSystemErrorHandler);
    }

    /**
     * The check only takes effect when assertions are enabled. Otherwise a RESTART passes on, and
     * the switches below match no case.
     */
    private static void assertNotRestart(final StopActionEnum aStopAction){
        assert aStopAction != StopActionEnum.RESTART : "Restarting all processes not supported.";
    }

    private static String getName(final StopActionEnum aStopAction) {
        assertNotRestart(aStopAction);
        String name = null;
        // Only STOP and DESTROY have cases; any other value leaves the name null.
        switch (aStopAction) {
            case STOP:
                name = ResourceStatics.sRes.getString("module.hosts.action.stopAll");
                break;
            case DESTROY:
                name = ResourceStatics.sRes.getString("module.hosts.action.destroyAll");
                break;
        }
        return name;
    }

    /**
     * Creates requests to stopping all processes
     */
    private static class StopAllRequestCreator implements ActionRequestCreator {

        /**
         * Fixed at construction. It selects both how names are gathered and which factory method
         * builds each request.
         */
        private final StopActionEnum fStopActionEnum;

        /**
         * Create creator for stopping all processes.
         *
         * @param aStopAction  Type of action - stop or destroy.
         */
        StopAllRequestCreator(final StopActionEnum aStopAction) {
            assertNotRestart(aStopAction);
            fStopActionEnum = aStopAction;
        }

        /**
         * @see ActionRequestCreator#createActionServiceRequest(ActionEvent, ClientMonitor, TargetSource, SystemErrorHandler)
         */
        public ActionRequest createActionServiceRequest(final ActionEvent aEvent,
                                                        final ClientMonitor aClientMonitor,
                                                        final TargetSource aTargetSource,
                                                        final SystemErrorHandler aSystemErrorHandler) {

            assert aTargetSource != null;
            assert aClientMonitor != null;

            // Both maps are computed before the dialog opens, because the dialog displays them and
            // the same maps then drive request creation. What the user confirms is therefore
            // exactly what is sent.
            final Map<Host, List<String>> jmsPerHost =
                                                getJMsByHostMap(aClientMonitor, aTargetSource);

            final Map<Host, List<String>> workersPerHost =
                                                getWorkersByHostMap(aClientMonitor, aTargetSource);

            // The owner frame is taken from the triggering event, so the dialog is centred on the
            // window the action came from.
            final Frame frame = MJAbstractAction.getFrame(aEvent);
            final StopAllDialog dialog
                                = new StopAllDialog(frame, fStopActionEnum, jmsPerHost, workersPerHost);
            dialog.pack();
            dialog.setLocationRelativeTo(dialog.getOwner());
            // Shown before any request is built, so the cancelled flag read next decides whether
            // the list stays empty.
            dialog.show();

            // On cancel the list stays empty, and the cancelled flag is passed to ActionRequest
            // with it.
            final List requests = new ArrayList();
            if (!dialog.isCancelled()) {
                // Worker requests are added before job manager requests. Each host's names are
                // added in the order they were collected.
                for (Host host : workersPerHost.keySet()) {
                    for (String workerName : workersPerHost.get(host)) {
                        requests.add(createWorkerRequest(workerName, host));
                    }
                }
                for (Host host : jmsPerHost.keySet()) {
                    for (String jmName : jmsPerHost.get(host)) {
                        requests.add(createJMRequest(jmName, host));
                    }
                }
            }

            // isCancelled is read a second time here, so the flag passed on matches the branch
            // taken above.
            return new ActionRequest(aClientMonitor, dialog.isCancelled(), requests, aSystemErrorHandler);
        }

        /**
         * Maps each host to the worker names to act on; the two actions gather names differently.
         */
        private Map<Host, List<String>> getWorkersByHostMap(final ClientMonitor aClientMonitor,
                                                            final TargetSource aTargetSource) {
            // Find all workers per host
            final Map<Host, List<String>> workersPerHost = new HashMap<Host, List<String>>();
            // DESTROY takes its names from the client monitor's worker table, filtered to target
            // hosts. STOP takes them from the targets themselves.
            switch(fStopActionEnum) {
                case DESTROY:
                    // Start with all hosts
                    for (ServiceInfo serviceInfo : aTargetSource.getTargets()) {
                        // Every target host gets an entry, even with no workers. A host listed
                        // twice simply gets a fresh empty list, since filling happens only after
                        // this loop.
                        workersPerHost.put(serviceInfo.getHost(), new ArrayList<String>());
                    }
                    // Sort workers into the map
                    final List<WorkerServiceInfo> workers
                                            = aClientMonitor.getWorkerTableModel().getInfoList();
                    for (WorkerServiceInfo info : workers) {
                        final List<String> map = workersPerHost.get(info.getHost());
                        // Workers whose host is not among the targets find no list and are
                        // skipped. Example: targets on hosts A and B, workers on A and C, gives A
                        // with its worker and B empty.
                        if (map != null) {
                            map.add(info.getServiceName());
                        }
                    }
                    break;
                case STOP:
                    // Only MDCSServiceInfo targets contribute, and a host enters the map only when
                    // it has at least one worker name. Unlike DESTROY, no empty entries arise.
                    for (ServiceInfo serviceInfo : aTargetSource.getTargets()) {
                        if (serviceInfo instanceof MDCSServiceInfo) {
                            final MDCSServiceInfo info = (MDCSServiceInfo) serviceInfo;
                            for (String name : info.getWorkerNames()) {
                                final Host host = info.getHost();
                                // The list is created on the first name for a host and reused
                                // afterwards, so several targets on one host merge into one list.
                                List<String> jmList = workersPerHost.get(host);
                                if (jmList == null) {
                                    jmList = new ArrayList<String>();
                                    workersPerHost.put(host, jmList);
                                }
                                jmList.add(name);
                            }
                        }
                    }
                    break;
            }
            return workersPerHost;
        }

        /**
         * Mirrors getWorkersByHostMap for job managers, reading the job manager table for DESTROY
         * and getJobManagerNames for STOP.
         */
        private Map<Host, List<String>> getJMsByHostMap(final ClientMonitor aClientMonitor,
                                                        final TargetSource aTargetSource) {
            // Find all job managers per host
            final Map<Host, List<String>> jmsPerHost = new HashMap<Host, List<String>>();
            switch(fStopActionEnum) {
                case DESTROY:
                    // Start with all hosts
                    for (ServiceInfo serviceInfo : aTargetSource.getTargets()) {
                        // Every target host starts with an empty list, and job managers on other
                        // hosts are dropped by the null check below.
                        jmsPerHost.put(serviceInfo.getHost(), new ArrayList<String>());
                    }
                    // Sort job managers into the map
                    final List<JobManagerServiceInfo> jms
                                    = aClientMonitor.getJobManagerTableModel().getInfoList();
                    for (JobManagerServiceInfo info : jms) {
                        final List<String> map = jmsPerHost.get(info.getHost());
                        if (map != null) {
                            map.add(info.getServiceName());
                        }
                    }
                    break;
                case STOP:
                    // Only MDCSServiceInfo targets supply job manager names. Hosts without any get
                    // no entry.
                    for (ServiceInfo serviceInfo : aTargetSource.getTargets()) {
                        if (serviceInfo instanceof MDCSServiceInfo) {
                            final MDCSServiceInfo info = (MDCSServiceInfo) serviceInfo;
                            for (String name : info.getJobManagerNames()) {
                                final Host host = info.getHost();
                                List<String> jmList = jmsPerHost.get(host);
                                if (jmList == null) {
                                    jmList = new ArrayList<String>();
                                    jmsPerHost.put(host, jmList);
                                }
                                jmList.add(name);
                            }
                        }
                    }
                    break;
            }
            return jmsPerHost;
        }

        /**
         * Chooses the worker request factory by the stored action. Any value other than STOP or
         * DESTROY returns null.
         */
        private WorkerServiceRequest createWorkerRequest(final String aWorkerName,
                                                         final Host aHost) {
            WorkerServiceRequest request = null;
            switch (fStopActionEnum) {
                case STOP:
                    request = WorkerServiceRequest.createStopRequest(aWorkerName, aHost);
                    break;
                case DESTROY:
                    request = WorkerServiceRequest.createDestroyRequest(aWorkerName, aHost);
                    break;
            }
            return request;
        }

        /**
         * Same choice for job managers: STOP builds a stop request and DESTROY a destroy request,
         * each for one name on one host.
         */
        private JobManagerServiceRequest createJMRequest(final String aJMName,
                                                         final Host aHost) {
            JobManagerServiceRequest request = null;
            switch (fStopActionEnum) {
                case STOP:
                    request = JobManagerServiceRequest.createStopRequest(aJMName, aHost);
                    break;
                case DESTROY:
                    request = JobManagerServiceRequest.createDestroyRequest(aJMName, aHost);
                    break;
            }
            return request;
        }
    }
}
