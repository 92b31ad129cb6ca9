package com.mathworks.toolbox.distcomp.admincenter.services.infra;

import com.mathworks.toolbox.distcomp.control.ControlSender;
import com.mathworks.toolbox.distcomp.control.MDCSParameter;
import com.mathworks.toolbox.distcomp.control.PortConfig;
import com.mathworks.toolbox.distcomp.control.serviceinfo.AbstractDiagnosticRequest;
import com.mathworks.toolbox.distcomp.control.serviceinfo.DiagnosticRequestResponse;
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
import com.mathworks.util.PlatformInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs control and diagnostic requests on a shared pool. It computes closure updates one at a time
 * on a background thread and batches pending requests that a single computation can answer.
 */
public class ServiceManager
{   
    // If set, this variable caps the number of concurrent connection when gathering status info
    private static final String CONN_LIMIT_VARNAME = "ADMINCENTER_CONNECTION_LIMIT";

    /**
     * Idle pool threads, including core ones where supported, exit after this many milliseconds.
     */
    private static final int THREAD_TIMEOUT_MILLIS = 500;
    /**
     * Seconds with no task completing before the remaining tasks are cancelled.
     */
    private static final int TASK_TIMEOUT_SECS     = 90;

    private ExecutorService           fExecutor;
    private int                       fBasePort;
    private int                       fRemoteCommandPort;
    private AtomicBoolean             fRunning;
    /**
     * Pending closure requests in arrival order. A request is removed once its observer has been
     * notified.
     */
    private List<ClosureUpdateRequest> fClosureUpdateRequests;


    // Register and initialize the ControlSender
    static {
        ControlSender.registerProtocol();
    }
    
    
    public ServiceManager(final int portNumber)
    {
        fBasePort = portNumber;
        fClosureUpdateRequests = new LinkedList<ClosureUpdateRequest>();
        fExecutor = createExecutor();
        // Added to every control and status request.
        fRemoteCommandPort = PortConfig.getRemoteCommandPort(Integer.toString(portNumber));
        fRunning  = new AtomicBoolean(false);
    }
    
    
    /**
     * Create an executor for use in submitting requests to servers.
     */
    private static ExecutorService createExecutor()
    {
        // The default pool size comes from Ping, and the environment variable overrides it.
        int limit = Ping.getNumberOfMaximumConcurrentRequests();
        
        String maxConnLimit = System.getenv(CONN_LIMIT_VARNAME);
        if (maxConnLimit != null) {
            try {
                // Values below 1 are raised to 1. A non-integer value keeps the Ping default and
                // prints a warning.
                limit = Integer.valueOf(maxConnLimit).intValue(); 
                limit = Math.max(1, limit);
                System.out.println("Limiting concurrent connections to " + limit);
            } catch (Exception oops) {
                System.out.println("Warning: the environment variable "+CONN_LIMIT_VARNAME+" must contain\n" +
                                   "a positive integer (found '" + maxConnLimit + "').");
            }
        }
        

        // Core and maximum sizes are equal and the queue is unbounded, so at most limit requests
        // run at once and the rest wait in the queue.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(limit, limit, THREAD_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        
        // Allow core pool threads to time out where the method is available.
        try {
            // The call is made reflectively so the class still loads where the method is absent.
            // Without it, idle core threads would stay alive.
            ThreadPoolExecutor.class.getMethod("allowCoreThreadTimeOut", boolean.class).invoke(executor, true);
        } catch (NoSuchMethodException ok) {
            assert PlatformInfo.isMacintosh() : "method ThreadPoolExecutor.allowCoreThreadTimeOut is missing on non-mac platform.";
        } catch (IllegalAccessException toolow) {
            assert false : toolow.toString();
        } catch (InvocationTargetException oops) {
            assert false : oops.toString();
        }
        
        return executor;
    }

    
    public ServiceManager()
    {
        this(27350);
    }
    
    
    public void dispose()
    {
        // Interrupts running tasks and discards queued ones. Later submissions are rejected, and
        // JobRunner records those as failed responses.
        fExecutor.shutdownNow();
    }
    
    
    public int getBasePort()
    {
        return fBasePort;
    }
    
    
    /**
     * Immediately submit service requests.  Sanity check the list of service requests.
     * @param serviceRequests
     * @return the results of the sanity checks (if any), and immediate responses from the
     * requested services.
     */
    public Collection<ServiceRequestResponse> submitRequests(final Collection<ServiceRequest> serviceRequests)
    {
        // Sanity-check failures come first, followed by the responses of the requests that passed.
        List<ServiceRequestResponse> results = new LinkedList<ServiceRequestResponse>();
        
        // This modifies serviceRequests in place: conflicting requests are removed and a job
        // manager status request may be added. The collection must therefore support remove and
        // add, and the code below sees the adjusted contents.
        results.addAll(performSanityChecks(serviceRequests));
    
        // Fill out some data common to all requests
        for (ServiceRequest request : serviceRequests) {
            if (request instanceof ControlServiceRequest) {
                request.addParameterValue(MDCSParameter.REMOTE_COMMAND_PORT, fRemoteCommandPort);
            }
        }
        
        results.addAll(runRequests(serviceRequests));
        
        return results;
    }
    
    
    public Collection<DiagnosticRequestResponse> submitDiagnosticRequests(final Collection<? extends AbstractDiagnosticRequest> requests)
    {
        List<DiagnosticRequestResponse> diagnosticResults = new LinkedList<DiagnosticRequestResponse>();
        
        diagnosticResults.addAll(runRequests(requests));
        
        return diagnosticResults;
    }
    

    /**
     * Only one action per host is allowed. With start then stop on host A, start is kept, and stop
     * is removed and answered with an InvalidRequestException. Repeats of the same action are
     * kept.
     */
    private Collection<ServiceRequestResponse> performSanityChecks(Collection<ServiceRequest> requests)
    {
        List<ServiceRequestResponse> results = new LinkedList<ServiceRequestResponse>();
        
        Map<Host, ServiceAction> hostToActionMap = new HashMap<Host, ServiceAction>();
        LookupServiceRequest jmStatusRequest = null;

        for (Iterator<ServiceRequest> iter = requests.iterator(); iter.hasNext(); ) {
            ServiceRequest request = iter.next();
            
            Host node = request.getHost();
            ServiceAction action = request.getAction();
            
            // Sanity check: only one type of action allowed per node
            if (hostToActionMap.containsKey(node)) {
                ServiceAction priorAction = hostToActionMap.get(node);
                
                if (priorAction == action) {
                    // Same action for the same node again: keep the request
                } else {
                    InvalidRequestException failed = new InvalidRequestException("Only one type of service action allowed per submission (got " + action + " and " + priorAction + ")");
                    results.add(request.failedToExecute(failed));
                    iter.remove();
                }
            } else {
                hostToActionMap.put(node, action);
                
                if (request instanceof JobManagerServiceRequest) {
                    // Only one status request is appended. It is built from the last job manager
                    // request on a host not seen before.
                    jmStatusRequest = new LookupServiceRequest(request);
                }
            }
        }

        // Piggy-back the JM status request if there is a job manager in the list.
        if (jmStatusRequest != null) {
            // This is added after the loop because changing the collection while iterating it
            // would break the iterator.
            requests.add(jmStatusRequest);
        }
        
        return results;
    }

    
    /**
     * Submit a series of 'service' requests to the ExecutorService, and wait on the current thread for 
     * their results.  Current thread will not progress past its wait for results until either the queue is empty or the queue
     * is no longer clearing within a timeout.
     * @param requests assumed to be well-formed.
     */
    private <R extends RequestResponse> Collection<R> runRequests(Collection<? extends Request<R>> requests)
    {
        // Submit tasks to a job runner
        JobRunner<R> runner = new JobRunner<R>(fExecutor);
        
        // Each request yields exactly one response, whether it completes, fails, fails to submit,
        // or is cancelled at the timeout.
        for (Request<R> request : requests) {
            runner.addNewTask(request, request.failedToExecute(null));
        }
                
        try {
            runner.waitForCompletion(TASK_TIMEOUT_SECS);
        } catch (JobRunner.MDCSTimeoutException other) {
            runner.cancelAllTasks(other);
        }

        return runner.getResults();
    }
    
    
    public synchronized Date requestUpdate(Collection<Host> nodes, ServiceUpdateObserver updateObserver)
    {
        // The observer is called from a background thread once a computation covering this request
        // finishes.
        ClosureUpdateRequest request = new ClosureUpdateRequest(nodes, updateObserver);
        fClosureUpdateRequests.add(request);

        initiateNextComputation();
        
        return request.getStartTime();
    }

    
    private void initiateNextComputation()
    {
        if (fClosureUpdateRequests.isEmpty()) {
            return;
        }
        
        // Only one computation runs at a time. Requests arriving meanwhile are picked up by the
        // call at the end of computeClosure.
        if (!fRunning.compareAndSet(false, true)) {
            return;
        }
        
        // Pick the latest pending request covering the first one and spawn a thread
        // to compute the transitive closure of nodes starting from its nodes.
        ClosureUpdateRequest finalRequest = fClosureUpdateRequests.get(0);
        // The pick always covers the first request. For example, {a} at t1 and {a,b} at t2 picks
        // {a,b}, which answers both. A later request that does not cover the pick waits for
        // another computation.
        for (ClosureUpdateRequest nextRequest : fClosureUpdateRequests) {
            if (finalRequest.isSameOrOlderThan(nextRequest)) {
                finalRequest = nextRequest;
            }
        }

        final ClosureUpdateRequest finalRequest1 = finalRequest;
        
        new Thread(new Runnable() {
           public void run() { computeClosure(finalRequest1); }
        }).start();
    }

    
    private void computeClosure(final ClosureUpdateRequest request)
    {
        // A fresh Closure is created per computation, so hosts visited earlier do not carry over.
        Closure closure = new Closure(fExecutor, fRemoteCommandPort);
        final ServiceUpdate serviceUpdate = closure.compute(request.getHosts());
        
        // Observers are notified outside the lock: they take their own lock, which a caller of
        // requestUpdate holds while waiting for this one.
        List<ClosureUpdateRequest> answered = new LinkedList<ClosureUpdateRequest>();
        synchronized (this) {
            for (Iterator<ClosureUpdateRequest> iter = fClosureUpdateRequests.iterator(); iter.hasNext(); ) {
                ClosureUpdateRequest nextRequest = iter.next();
                // Every pending request the computed one covers, including itself, is answered with
                // the same update and removed.
                if (nextRequest.isSameOrOlderThan(request)) {
                    answered.add(nextRequest);
                    iter.remove();
                }
            }
        }
        // Notify all contributors of the latest update
        for (ClosureUpdateRequest nextRequest : answered) {
            nextRequest.notifyObserver(serviceUpdate);
        }
        synchronized (this) {
            // Cleared before the next call so that initiateNextComputation can claim the flag again.
            fRunning.set(false);
            
            // Check if there is another pending update to be computed.
            initiateNextComputation();
        }
    }
}
