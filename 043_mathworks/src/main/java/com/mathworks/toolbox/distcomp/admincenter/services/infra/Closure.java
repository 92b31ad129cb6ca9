package com.mathworks.toolbox.distcomp.admincenter.services.infra;

import com.mathworks.toolbox.distcomp.control.MDCSParameter;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.StatusRequest;
import com.mathworks.toolbox.distcomp.control.serviceinfo.StatusRequestResponse;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * This class is responsible for building the transitive closure of machines reachable by
 * following 'links' from components (clusters, controllers).  A machine is in the closure if
 * it is either the host of a component or listed as a member of a cluster.
 *
 */
class Closure
{
    private ExecutorService fExecutor;
    private int fRemoteCommandPort;
    /**
     * A null value means the host has been queued but has not answered yet. Since the key is
     * already present, the host is never requested a second time.
     */
    private Map<String, String> fClosure = new HashMap<String, String>(); // hostname -> mdcsHostname
    private static final int TASK_TIMEOUT_SECS = 90;
    
    Closure(ExecutorService executor, int remoteCommandPort)
    {
        fExecutor = executor;
        fRemoteCommandPort = remoteCommandPort;
    }
    
    
    /**
     * Compute the service update for this closure.   Assumes the executor service
     * is set up but no executor tasks have been submitted yet.
     */
    ServiceUpdate compute(Set<Host> hosts)
    {
        final ServiceUpdate update = new ServiceUpdate();

        // This is a working copy, so the caller's set is left unchanged. Each outer pass is one
        // breadth-first round: every host queued so far is queried in parallel, and the nodes they
        // report make up the next round.
        List<Host> hostsToAdd = new LinkedList<Host>(hosts);
        
        // Loop while there remain 'unvisited' nodes
        while (!hostsToAdd.isEmpty()) {            
            JobRunner<StatusRequestResponse> runner = new JobRunner<StatusRequestResponse>(fExecutor);
            
            // Submit tasks to a job runner
            while (!hostsToAdd.isEmpty()) {
                Host host = hostsToAdd.remove(0);
                
                String hostname = host.getHostname();
                if (notInClosureYet(hostname)) {
                    // The host is recorded before its response arrives. Otherwise a host listed
                    // twice, in the input or within one round, would be submitted twice.
                    fClosure.put(hostname, null);
                    
                    StatusRequest request = new StatusRequest(host);
                    request.addParameterValue(MDCSParameter.REMOTE_COMMAND_PORT, fRemoteCommandPort);
                    
                    // The default response stands in when the task fails or is cancelled, so every
                    // submitted host yields one result.
                    runner.addNewTask(request, request.failedToExecute(null));
                }
            }
            
            try {
                // On timeout, unfinished tasks are cancelled and still yield their default
                // responses, so the round always ends.
                runner.waitForCompletion(TASK_TIMEOUT_SECS);
            } catch (JobRunner.MDCSTimeoutException other) {
                runner.cancelAllTasks(other);
            }
            
            // Process results
            for (StatusRequestResponse srr : runner.getResults()) {
                List<ServiceInfo> serviceInfoList = new LinkedList<ServiceInfo>(srr.getServiceInfos());
                
                // Each response is expected to carry at least one service info, and the first one
                // identifies the answering host.
                ServiceInfo serviceInfo = serviceInfoList.get(0);
                
                Host host = serviceInfo.getHost();
                String hostname = host.getHostname();
                String mdcsHostname = host.getMDCSHostname();
                // One machine can be reached under several hostnames. If its MDCS hostname is
                // already a value in the map, its services and nodes were gathered under another
                // name and are skipped.
                if (mdcsHostname != null && fClosure.containsValue(mdcsHostname)) {
                    // Don't bother with services running on an MDCS host already known.
                    assert fClosure.get(hostname) == null || fClosure.get(hostname).equals(mdcsHostname) :
                        "Ambiguous MDCS hostnames (" +
                        fClosure.get(hostname) + ", " + mdcsHostname + " for machine " + hostname;
                } else {
                    update.add(srr.getServiceInfos());
                    
                    // -- Add nodes to be visited in the next round --
                    for (String node : srr.getNodes()) {
                        if (notInClosureYet(node)) {
                            hostsToAdd.add(new Host(node));
                        }
                    }
                }

                // This is recorded after the check above, so a host's own entry cannot make it
                // look already known.
                fClosure.put(hostname, mdcsHostname);
            }
        }

        return update;
    }
    
    
    /**
     * Check if the specified string is not null, not 0-length, and not yet in the closure.
     */
    private boolean notInClosureYet(String hostname)
    {
        // Both keys and values are checked, so a node named by its MDCS hostname counts as visited
        // once any host has resolved to it.
        return hostname != null &&
               hostname.length() > 0 &&
               !fClosure.containsKey(hostname) &&
               !fClosure.containsValue(hostname);
    }
}
