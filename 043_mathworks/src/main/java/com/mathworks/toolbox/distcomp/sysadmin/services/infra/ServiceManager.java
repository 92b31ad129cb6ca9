package com.mathworks.toolbox.distcomp.sysadmin.services.infra;

import com.mathworks.toolbox.distcomp.admincenter.services.infra.InvalidRequestException;
import com.mathworks.toolbox.distcomp.control.MDCSParameter;
import com.mathworks.toolbox.distcomp.control.PortConfig;
import com.mathworks.toolbox.distcomp.control.servicerequest.JobManagerServiceRequest;
import com.mathworks.toolbox.distcomp.control.servicerequest.LookupServiceRequest;
import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceAction;
import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceRequest;
import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceRequestResponse;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.jini.config.ConfigurationException;

/**
 * The ServiceManager class is the entry point in the services package.
 * 
 * It provides 2 types of functions that can be invoked in separate calls:
 *    - ClosureUpdate: all requests submitted to a ServiceManager get
 *       queued and when the next closure computation is started, the most
 *       recent request for a set of startNodes is computed. The caller
 *       gets informed when the closure computation is done. Two identical
 *       requests may be joined into a single computation.
 *       The notification for a particular update cannot arrive before a more
 *       recently requested update with the same set of startNodes (see the
 *       comment on requestUpdate()).
 *       
 *    - ServiceRequests: all requested services are performed as soon as the
 *       thread pool runs them. Each ServiceRequestResponse object
 *       upon completion reports information as to whether or not the requested
 *       action was performed as well as throwables that may have been 
 *       generated during the action.
 */
public class ServiceManager 
{
	
	
	/**
	 * One fixed pool is shared by closure status queries and service requests, so at most 64 of
	 * them run at once.
	 */
	private final int sMAXIMUM_POOL_SIZE = 64;
	
	private int fBasePort;
	private Vector<ClosureUpdateRequest> fClosureUpdateRequests;
	private ExecutorService fExecutor;
	private int fRemoteCommandPort;
	private AtomicBoolean fRunning;

	public ServiceManager(int basePort) 
	throws ConfigurationException 
	{
		fBasePort = basePort;
		fClosureUpdateRequests = new Vector<ClosureUpdateRequest>();
		fExecutor = Executors.newFixedThreadPool(sMAXIMUM_POOL_SIZE);
		// The remote command port is derived from the base port given as a string.
		fRemoteCommandPort = PortConfig.getRemoteCommandPort("" + basePort);
		fRunning = new AtomicBoolean(false);
	}
	
	public ServiceManager() 
	throws ConfigurationException 
	{
		// The default base port.
		this(27350);
	}
	
	public int getBasePort() {
		return fBasePort;
	}

    /**
     * This function returns a Collection of ServiceRequestResponse objects for all requests.
     * Each of the corresponding request may or may not have given rise to an exception of
     * any sort. In the case the exception was thrown during the sanity checks performed by
     * this method, the corresponding ServiceRequestResponse object will be built immediately
     * without attempting any action at the remote MDCS entity. If the exception was thrown
     * during the actual action on the remote end, the corresponding exception will be wrapped
     * into the returned ServiceRequestResponse object.
     */
	public Collection<ServiceRequestResponse> submitRequests(Collection<ServiceRequest> requests)
	{
		// The port is set on every request before the checks run.
		for (ServiceRequest request : requests) {
			request.addParameterValue(MDCSParameter.REMOTE_COMMAND_PORT, fRemoteCommandPort);
		}
		
		Vector<ServiceRequestResponse> result = new Vector<ServiceRequestResponse>();
		// The checks must run first, because they remove rejected requests from the collection and
		// may add a lookup request that then runs too. The collection must therefore be mutable.
		// The rejected responses come first in the result.
		result.addAll(performSanityChecks(requests));
		result.addAll(runRequests(requests));
		return result;
	}
	
	// This method will:
	// - scan through all the requests and 
	// - eliminate the ones whose service action differs from an earlier request for the
	//       same server in the same submit request and generate a response marking an exception.
	// - add a LookupServiceRequest to the list of services to perform when a
	//       JobManagerServiceRequest is present.
	private Collection<ServiceRequestResponse> performSanityChecks(Collection<ServiceRequest> requests)
	{
		Vector<ServiceRequestResponse> responses = new Vector<ServiceRequestResponse>();
		
		HashMap<String, ServiceAction> machines = new HashMap<String, ServiceAction>();
		LookupServiceRequest jobManagerLookup = null;
		
		Iterator<ServiceRequest> iter = requests.iterator();
		while (iter.hasNext()) {
			ServiceRequest request = iter.next();
			String machine = request.getHostName();
			ServiceAction action = request.getAction();
			
			// The first action seen for a host wins. A later request with a different action is
			// rejected, while one with the same action is kept and run.
			if (machines.containsKey(machine)) {
				
				// Detect conflicts between action types for a particular machine.
				if (machines.get(machine) != action) {
					InvalidRequestException e = new InvalidRequestException(
							"Only one type of service action allowed per submission (got " +
							action + " and " + machines.get(machine) + ")");
					responses.add(new ServiceRequestResponse(request, false, e, null));
					iter.remove();
				}
				
			} else {
				
				machines.put(machine, action);

				if (request instanceof JobManagerServiceRequest) {
					// Only one lookup is added per submission. It is built from the last host
					// whose first request is a JobManagerServiceRequest.
					jobManagerLookup = new LookupServiceRequest(request);
				}
				
			}
		}
		
		if (jobManagerLookup != null) {
			requests.add(jobManagerLookup);
		}
		
		return responses;
	}
	
	private Collection<ServiceRequestResponse> runRequests(Collection<ServiceRequest> requests) 
	{
		JobRunner<ServiceRequestResponse> jobrunner = new JobRunner<ServiceRequestResponse>(fExecutor);
		for (ServiceRequest request : requests) {
			jobrunner.addNewTask(request, new ServiceRequestResponse(request, false, null, null));
		}
		jobrunner.waitForCompletion();
		return jobrunner.getResults();
	}	
	
	
	public Collection<ServiceRequestResponse> submitRequest(ServiceRequest request) 
	{
		// Wrapped in a Vector because the sanity checks remove from and add to the collection.
		Vector<ServiceRequest> vector = new Vector<ServiceRequest>();
		vector.add(request);
		return submitRequests(vector);
	}

	
	
	
	// Queues the request and starts a closure computation unless one is already
	// running; queued requests are taken care of once the running computation
	// has finished.
	
	
	public synchronized Date requestUpdate(Collection<String> startNodes, ServiceUpdateObserver updateObserver) 
	{
		ClosureUpdateRequest request = new ClosureUpdateRequest(startNodes, updateObserver);
		fClosureUpdateRequests.add(request);
		initiateNextComputation();
		// The returned start time identifies this request; it is the same value used for ordering
		// in isSameOrOlderThan.
		return request.getStartTime();
	}
	
	
	private void initiateNextComputation() 
	{
		if (fClosureUpdateRequests.size() == 0)
		{
			return;
		}
		
		// Ensures only one closure computation runs at a time.
		if (!fRunning.compareAndSet(false, true))
		{
			return;
		}
		
		ClosureUpdateRequest first = fClosureUpdateRequests.get(0);
		// Starting from the oldest queued request, this ends at the newest request with the same
		// node set. Requests for other node sets wait for a later round.
		for (ClosureUpdateRequest other : fClosureUpdateRequests)
		{
			if (first.isSameOrOlderThan(other))
			{
				first = other;
			}
		}
		final ClosureUpdateRequest toCompute = first;
		
		// Runs on its own thread, so requestUpdate returns at once and observers are called from
		// that thread.
		new Thread(new Runnable() {
			public void run() {
				computeClosure(toCompute);
			}
		}).start();
	}
	
	
	private void computeClosure(ClosureUpdateRequest request)
	{
		ServiceUpdate serviceUpdate = new Closure(fRemoteCommandPort, fExecutor).compute(request.getNodes());

		synchronized (this)
		{
		// notify all requests for the same nodes that are older than or the same age as the one being serviced
		for (Iterator<ClosureUpdateRequest> iter = fClosureUpdateRequests.iterator();
				iter.hasNext();)
		{
			ClosureUpdateRequest pendingRequest = iter.next();
			if (pendingRequest.isSameOrOlderThan(request))
			{
				pendingRequest.notifyObserver(serviceUpdate);
				iter.remove();
			}
		}
		
		// The flag must be cleared before the call below, otherwise compareAndSet would refuse to
		// start the next computation.
		fRunning.set(false);
		initiateNextComputation();
		}
	}

	
	
}
