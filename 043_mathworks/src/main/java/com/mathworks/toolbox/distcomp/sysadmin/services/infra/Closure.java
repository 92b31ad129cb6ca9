package com.mathworks.toolbox.distcomp.sysadmin.services.infra;

import com.mathworks.toolbox.distcomp.control.MDCSParameter;
import com.mathworks.toolbox.distcomp.control.serviceinfo.NoValidMDCSHostnameException;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.StatusRequest;
import com.mathworks.toolbox.distcomp.control.serviceinfo.StatusRequestResponse;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;

/**
 * Discovers every host reachable from a start set by asking each host for its status and following
 * the nodes it reports. fClosure maps a user-specified hostname to its MDCS hostname. The value is
 * null while the query is pending or when no MDCS hostname could be read. One instance serves one
 * compute call, because a second call skips every host already recorded.
 */
class Closure 
{
	
	private HashMap<String, String> fClosure;
	private ExecutorService fExecutor;
	private int fRemoteCommandPort;
	
	Closure(int remoteCommandPort, ExecutorService executor)
	{
		fClosure = new HashMap<String, String>();
		fExecutor = executor;
		fRemoteCommandPort = remoteCommandPort;
	}
	
	
	ServiceUpdate compute(Set<String> startSet)
	{
		ServiceUpdate serviceUpdate = new ServiceUpdate();
		Vector<String> openList = new Vector<String>(startSet);
		
		// Each outer pass is one wave. It queries all currently open hosts in parallel, waits for
		// them, and then queues the neighbours found for the next wave.
		while (openList.size() > 0)
		{
			JobRunner<StatusRequestResponse> runner = new JobRunner<StatusRequestResponse>(fExecutor);
			
			while (openList.size() > 0)
			{
				String currentNode = openList.remove(0);
				if (!notInClosureYet(currentNode))
				{
					continue;
				}
				// Marking the host before the query keeps a duplicate in the same wave from being
				// queried twice.
				fClosure.put(currentNode,  null);
				StatusRequest request = new StatusRequest(new Host(currentNode));
				request.addParameterValue(MDCSParameter.REMOTE_COMMAND_PORT, fRemoteCommandPort);
				runner.addNewTask(request, new StatusRequestResponse(false));
			}
			runner.waitForCompletion();
			
			for (StatusRequestResponse response : runner.getResults())
			{
								
				// Using an arbitrary MDCS service info from the list of response allows to canonicalize
				// the current machine. Also the difference between the hostname given by the user
				// and the mdcs hostname is a coincidence. We could also find two ServiceInfos providing
				// 2 different "user specified hostnames" but pointing to the same MDCSHostname.

				ServiceInfo currentNodeInfo = new Vector<ServiceInfo>(response.getServiceInfos()).get(0);
				
				String statusRequestHostname = currentNodeInfo.getUserSpecifiedHostName();

				// Here we need to canonalize the hostname to avoid problems of having both
				// short and long names for the same machine - we query the MDCS hostname.
				
				String mdcsHostname = null;
				boolean alreadyKnownMachine = false;
				
				try {
					mdcsHostname = currentNodeInfo.getMDCSHostName();
					// The check is done by MDCS hostname so that a short name and a long name for
					// one machine are merged.
					alreadyKnownMachine = fClosure.containsValue(mdcsHostname);
				} catch (NoValidMDCSHostnameException nvmes) {
				}

				// When the MDCS hostname cannot be read, alreadyKnownMachine stays false. The
				// machine is then treated as new, and null is stored for it.
				if (alreadyKnownMachine) {
					
					// We are receiving info from a machine that is already registered in the closure
					// Note that we can already know the statusRequestHostName -> mdcsHostName mapping in
					// which case there is nothing else to do. On the other hand the machine may also be
					// already known under a different hostName (in which case we get here, but also store
					// the information).
					// In this case we can check that the mapping is consistent.
					
					assert (fClosure.get(statusRequestHostname) == null ||
							fClosure.get(statusRequestHostname).equals(mdcsHostname)) :
								"Ambiguous MDCS hostnames (" + fClosure.get(statusRequestHostname) +
								", " + mdcsHostname + " for machine " + statusRequestHostname;
					
				} else {

					// If we reach this part, this is the first time we see information about the current machine
					// so the current host info needs to be added to ServiceUpdate.

					serviceUpdate.add(response.getServiceInfos(), response.getStartTime());

					for (String neighbor : response.getNodes())
					{
						if (notInClosureYet(neighbor))
						{
							openList.add(neighbor);
						}
					}
				}

				// The key blocks this hostname from being queued again, and the value blocks other
				// aliases that resolve to the same MDCS host.
				fClosure.put(statusRequestHostname,  mdcsHostname);
			}
		}
	
		return serviceUpdate;
	}
	
	private boolean notInClosureYet(String node)
	{
		// Null and empty names are never queried. A name that is already known as an MDCS hostname
		// counts as visited too.
		return (node != null) && (node.length() > 0) && (!fClosure.containsKey(node)) && !fClosure.containsValue(node);
	}
	
	
}
