package com.mathworks.toolbox.distcomp.admincenter.services.infra;

import com.mathworks.toolbox.distcomp.admincenter.TimeOutConstants;
import com.mathworks.toolbox.distcomp.control.ControlSender;
import com.mathworks.toolbox.distcomp.control.MDCSParameter;
import com.mathworks.toolbox.distcomp.control.PortConfig;
import com.mathworks.toolbox.distcomp.control.servicerequest.ControlServiceRequest;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.control.servicerequest.JobManagerServiceRequest;
import com.mathworks.toolbox.distcomp.control.servicerequest.LookupServiceRequest;
import com.mathworks.toolbox.distcomp.control.servicerequest.Request;
import com.mathworks.toolbox.distcomp.control.servicerequest.RequestResponse;
import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceAction;
import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceRequest;
import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceRequestResponse;
import com.mathworks.toolbox.distcomp.util.Ping;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ServiceManager underlies status/control requests from the AdminCenter
 * back-end.
 */
public class ServiceManager {

    static {
        // Runs once when the class is loaded, so the protocol is registered before any instance
        // sends a control request.
        ControlSender.registerProtocol();
    }

    private static final String CONN_LIMIT_VARNAME = "ADMINCENTER_CONNECTION_LIMIT";

    // Pending closure update requests; only one closure computation runs
    // at a time, and it serves every request it covers.
    private List<ClosureUpdateRequest> fClosureUpdateRequests;
    private ExecutorService fExecutor;
    private int fRemoteCommandPort;
    private int fBasePort;
    private AtomicBoolean fRunning;

    /**
     * Construct the service manager.
     *
     * @param basePort the base port (<i>e.g.</i> 27350) for the MDCS installation.
     */
    public ServiceManager(int basePort) {
        fBasePort = basePort;
        fClosureUpdateRequests = new LinkedList<ClosureUpdateRequest>();
        fExecutor = createExecutor();
        fRemoteCommandPort = PortConfig.getRemoteCommandPort(Integer.toString(basePort));
        fRunning = new AtomicBoolean(false);
    }

    /**
     * The pool size defaults to Ping's concurrency limit, and the environment variable overrides
     * it.
     */
    private static ExecutorService createExecutor() {
        int size = Ping.getNumberOfMaximumConcurrentRequests();

        // See if there's an environment variable specifying a maximum pool size:
        String value = System.getenv(CONN_LIMIT_VARNAME);
        if (value != null) {
            try {
                // Values below 1 are raised to 1, so "0" or "-3" give a single connection. A
                // non-numeric value throws, is reported below and leaves the default size.
                size = Math.max(1, Integer.valueOf(value));

                // Print a message to stdout:
                System.out.println("Limiting concurrent connections to " + size);
            } catch (Exception e) {
                // Print an error message indicating that the environment
                // variable was set, but to an invalid value:
                System.out.println(
                    "Warning: the environment variable "+ CONN_LIMIT_VARNAME +" must contain\n" +
                    "a positive integer (found '" + value + "').");
            }
        }

        // Create and return the thread pool executor:
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
        // Core and maximum sizes are equal and the queue is unbounded, so at most size tasks run
        // at once and the rest wait in the queue.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size,
                                                             TimeOutConstants.SERVICE_MANAGER_THREAD_KEEP_ALIVE_MILLIS, TimeUnit.MILLISECONDS,
                                                             queue);
        // Idle threads, core ones included, exit after the keep-alive time, so an idle manager
        // holds no threads.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Construct the service manager, using 27350 as the base port.
     */
    public ServiceManager() {
        this(27350);
    }

    public void dispose() {
        // Interrupts running tasks; the executor rejects any task submitted afterwards, including
        // closure computations.
        fExecutor.shutdownNow();
    }

    public int getBasePort() {
        return fBasePort;
    }

    /**
     * Submit a bunch of requests to the service manager, and collect
     * responses.
     */
    public Collection<ServiceRequestResponse> submitRequests(Collection<ServiceRequest> requests) {
        List<ServiceRequestResponse> results = new LinkedList<ServiceRequestResponse>();

        // This must run first. It removes conflicting requests from the caller's collection, which
        // therefore has to support removal, and lookup requests are then derived only from what
        // remains.
        results.addAll(performSanityChecks(requests));

        List<ServiceRequest> startAndStatusStopRequests = new LinkedList<ServiceRequest>();
        List<ServiceRequest> destroyRequests = new LinkedList<ServiceRequest>();
        addLookupRequestsIfNeeded(requests, startAndStatusStopRequests, destroyRequests);

        // Every control request, generated lookup requests included, carries the remote command
        // port.
        addRemoteCommandPortIfNeeded(startAndStatusStopRequests);
        addRemoteCommandPortIfNeeded(requests);
        addRemoteCommandPortIfNeeded(destroyRequests);

        // The three phases run in order, each finishing before the next starts: start and status
        // lookups, then the submitted requests, then stop and destroy lookups. Results keep that
        // order after the sanity-check failures.
        results.addAll(runRequests(startAndStatusStopRequests));
        results.addAll(runRequests(requests));
        results.addAll(runRequests(destroyRequests));

        return results;
    }

    private void addRemoteCommandPortIfNeeded(Collection<? extends ServiceRequest> requests) {
        for (ServiceRequest req : requests) {
            if (req instanceof ControlServiceRequest) {
                req.addParameterValue(MDCSParameter.REMOTE_COMMAND_PORT,
                                      fRemoteCommandPort);
            }
        }
    }

    /**
     * The first action seen for a host wins. With START then STOP for the same host, the STOP
     * request gets a failure response and is removed from the submitted collection.
     */
    private static Collection<ServiceRequestResponse> performSanityChecks(Collection<ServiceRequest> submittedRequests) {
        // Check that for each host only one type of service request is received.
        Map<Host, ServiceAction> hostServiceAction = new HashMap<Host, ServiceAction>();
        List<ServiceRequestResponse> results = new LinkedList<ServiceRequestResponse>();
        for (Iterator<ServiceRequest> iter = submittedRequests.iterator(); iter.hasNext(); ) {
            ServiceRequest req = iter.next();
            Host host = req.getHost();
            ServiceAction action = req.getAction();

            if (!hostServiceAction.containsKey(host)) {
                hostServiceAction.put(host, action);
            } else if (hostServiceAction.get(host) != action) {
                InvalidRequestException err = new InvalidRequestException(
                    "Only one type of service action allowed per submission (got "
                    + action + " and " + hostServiceAction.get(host) + ")");
                results.add(req.failedToExecute(err));
                iter.remove();
            }
        }
        return results;
    }

    private static void addLookupRequestsIfNeeded(Collection<ServiceRequest> submittedRequests, List<ServiceRequest> startAndStatusStopRequests,
                                                  List<ServiceRequest> destroyRequests) {
        // For each host with a job manager request, add one lookup service
        // request.
        Map<Host, ServiceRequest> lookupRequestsToAdd = new HashMap<Host, ServiceRequest>();
        for (ServiceRequest req : submittedRequests) {
            Host host = req.getHost();
            // One lookup request per host, built from the first job manager request seen for that
            // host.
            if ((req instanceof JobManagerServiceRequest) && (!lookupRequestsToAdd.containsKey(host))) {
                ServiceRequest lookupRequest = new LookupServiceRequest(req);
                lookupRequestsToAdd.put(host, lookupRequest);
            }
        }

        // Stop and destroy lookup requests run after the submitted requests,
        // all others run before them:
        for (ServiceRequest req : lookupRequestsToAdd.values()) {
            if (req.getAction() != ServiceAction.STOP &&
                req.getAction() != ServiceAction.DESTROY) {
                startAndStatusStopRequests.add(req);
            } else {
                destroyRequests.add(req);
            }
        }
    }

    private <R extends RequestResponse> Collection<R> runRequests(Collection<? extends Request<R>> requests) {
        // Run the requests in parallel, and collect results.
        JobRunner<R> jRunner = new JobRunner<R>(fExecutor);

        // Add tasks for each request, and use the request's failure response
        // as a result in case of failure.
        for (Request<R> r : requests) {
            // The failure response is built up front with no cause and stands as the result for a
            // task that does not complete.
            jRunner.addNewTask(r, r.failedToExecute(null));
        }

        try {
            jRunner.waitForCompletion(TimeOutConstants.SERVICE_MANAGER_TASK_TIMEOUT_SECS);
        } catch (JobRunner.MDCSTimeoutException e) {
            // On timeout the remaining tasks are cancelled, but the results gathered so far are
            // still returned.
            jRunner.cancelAllTasks(e);
        }
        return jRunner.getResults();
    }

    /**
     * Request a closure computation for the specified hosts. The observer is
     * notified when it completes; the start time of the request is returned.
     */
    public synchronized Date requestUpdate(Collection<Host> hosts, ServiceUpdateObserver observer) {
        // Put together the request:
        ClosureUpdateRequest request = new ClosureUpdateRequest(hosts, observer);

        // Record the request:
        fClosureUpdateRequests.add(request);

        // Initiate the computation (if not already done):
        initiateNextComputation();

        return request.getStartTime();
    }

    /**
     * Callers must hold this object's lock; both callers do.
     */
    private void initiateNextComputation() {
        if (fClosureUpdateRequests.isEmpty()) {
            return;
        }

        // If we are computing, return; the currently running thread will
        // take care of the new requests as well.
        if (!fRunning.compareAndSet(false, true)) {
            return;
        }

        // This thread will take care of all of the requests.
        // Start with the first request in the list and move on to any
        // request that covers it.
        ClosureUpdateRequest requestToCompute = fClosureUpdateRequests.get(0);
        // Moves to any request that covers the current choice's hosts and is not older. With {A}
        // at t1, {A,B} at t2 and {C} at t3, it computes {A,B}, which satisfies the first two; {C}
        // stays queued for the next run.
        for (ClosureUpdateRequest r : fClosureUpdateRequests) {
            if (requestToCompute.isSameOrOlderThan(r)) {
                requestToCompute = r;
            }
        }

        final ClosureUpdateRequest reqToCompute = requestToCompute;
        // A separate thread, so requestUpdate returns at once and the closure is computed without
        // holding the lock.
        new Thread(new Runnable() {

            public void run() {
                computeClosure(reqToCompute);
            }
        }).start();
    }

    private void computeClosure(ClosureUpdateRequest requestToCompute) {
        // Compute for the request.  Once we're done, notify the observers
        // for this request, and then start up another computation thread if needed.

        ServiceUpdate update = new Closure(fExecutor, fRemoteCommandPort).compute(requestToCompute.getHosts());

        // The running flag must be cleared before initiateNextComputation is called inside this
        // lock; otherwise its compareAndSet fails and queued requests are never computed.
        synchronized (this) {
            // Now, notify despatched requests of new service updates,
            // and clean up the queue.
            Iterator<ClosureUpdateRequest> i = fClosureUpdateRequests.iterator();
            while (i.hasNext()) {
                ClosureUpdateRequest r = i.next();

                // Requests queued during the computation started later, so they are not satisfied
                // here and stay for the next run.
                if (r.isSameOrOlderThan(requestToCompute)) {
                    // Observers are called on the computation thread while this manager's lock is
                    // held.
                    r.notifyObserver(update);
                    i.remove(); // Request has been satisfied.
                }
            }

            ///////////////////////
            // Done with this execution.
            ///////////////////////
            fRunning.set(false);

            // Call another maybe.
            initiateNextComputation();
        }

    }

    ////// Additional helper types and objects.
    private class ClosureUpdateRequest {

        private Set<Host> fHosts;
        private ServiceUpdateObserver fObserver;
        private Date fStartTime;

        ClosureUpdateRequest(Collection<Host> hosts, ServiceUpdateObserver observer) {
            // Hosts are copied into a set, so duplicates collapse and later changes to the
            // caller's collection are not seen; null gives an empty set.
            fHosts = new HashSet<Host>();
            if (hosts != null) {
                fHosts.addAll(hosts);
            }
            fObserver = observer;
            // Millisecond resolution: two requests made in the same millisecond have equal start
            // times and cover each other when their host sets match.
            fStartTime = new Date(System.currentTimeMillis());
        }

        public Date getStartTime() {
            return fStartTime;
        }

        public Set<Host> getHosts() {
            return Collections.unmodifiableSet(fHosts);
        }

        public void addNode(Host node) {
            fHosts.add(node);
        }

        public void notifyObserver(ServiceUpdate update) {
            if (fObserver != null) {
                fObserver.updateCompleted(update);
            }
        }

        // True if the other request covers all hosts of this one and
        // started at the same time or later.
        public boolean isSameOrOlderThan(ClosureUpdateRequest other) {
            assert other != null;
            // Example: this {A} at t1 and other {A,B} at t2 gives true. Reversed, it gives false
            // because {A} does not contain B.
            return other.getHosts().containsAll(getHosts()) &&
                   ((getStartTime().before(other.getStartTime()) ||
                     getStartTime().equals(other.getStartTime())));
        }

        public String toString() {
            return fStartTime + " | " + fHosts;
        }
    }

}
