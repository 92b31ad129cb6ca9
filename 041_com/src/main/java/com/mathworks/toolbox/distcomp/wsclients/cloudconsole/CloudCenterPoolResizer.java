package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

import com.mathworks.mlwebservices.WSEndPoints;
import com.mathworks.mlwebservices.ws_client_core.DefaultMathWorksWebServiceClientConfigurator;
import com.mathworks.mlwebservices.ws_client_core.MathWorksWebServiceClientConfigurator;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cloud;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Capacity;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.PoolResizerInfo;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Resource;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.Requirements;
import com.mathworks.toolbox.distcomp.mjs.core.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.MJSPoolResizer;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.PersistentJobManagerConfiguration;
import com.mathworks.toolbox.distcomp.mjs.worker.MJSWorker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerStatus;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.CancelMessage;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.SimpleCancelMessage;
import com.mathworks.webservices.clients.cloudcenter.mjs.CloudCenterClientMJS;
import com.mathworks.webservices.clients.cloudcenter.mjs.domain.ClusterNode;
import com.mathworks.webservices.urlmanager.UrlManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * Implementation of {@link MJSPoolResizer} that communicates with Cloud Center to obtain resize
 * information for a cluster.
 */
public final class CloudCenterPoolResizer implements MJSPoolResizer {
    /**
     * Resolved once when the class loads, so every resizer instance talks to the same Cloud Center
     * endpoint.
     */
    private static final String SERVICE_ENDPOINT = WSEndPoints.getEndPointByKey(UrlManager.CLOUD_CENTER_SERVICE);

    private final CloudCenterResizeClient fCloudCenterResizeClient;
    private final String fCloudCenterToken;
    private final String fClusterID;
    private final Function<Worker, MJSWorker> fGetMJSWorkerFcn;

    // These two fields will be updated asynchronously and may be referenced from the get message thread.
    private volatile int fMaxNumWorkers;
    private volatile String fErrorMessage;

    /**
     * Constructor.
     * @param configuration persistent job manager configuration, which contains Cloud Center token and cluster ID
     * @param getMJSWorkerFcn - provides a mapping function to get mjs workers in a mjs
     */
    public CloudCenterPoolResizer(PersistentJobManagerConfiguration configuration, Function<Worker, MJSWorker> getMJSWorkerFcn) {
        final MathWorksWebServiceClientConfigurator clientConfigurator =
                new DefaultMathWorksWebServiceClientConfigurator(SERVICE_ENDPOINT);
        final CloudCenterClientMJS cloudCenterClientMJS = new CloudCenterClientMJS(SERVICE_ENDPOINT);
        // The web service client is configured before it is wrapped, so every request made through
        // the resize client uses this configuration.
        clientConfigurator.configureClient(cloudCenterClientMJS);

        fCloudCenterResizeClient = new CloudCenterResizeClientImpl(cloudCenterClientMJS);
        fCloudCenterToken = configuration.getCloudCenterToken();
        fClusterID = configuration.getClusterID();
        fGetMJSWorkerFcn = getMJSWorkerFcn;
    }

    @Override
    public PoolResizerInfo updateResizeInfo(Collection<Resource> inUseWorkers, Capacity desiredCapacity)
            throws Exception {
        // If building the nodes or the Cloud Center call throws, both volatile fields keep their
        // values from the last successful update.
        final List<ClusterNode> clusterNodes = createClusterNodes(inUseWorkers);
        final int desiredNumWorkers = desiredCapacity.size();
        final CloudCenterPoolResizerInfo resizerInfo = fCloudCenterResizeClient.updateResizeInfo(
                fCloudCenterToken, fClusterID, clusterNodes, desiredNumWorkers);

        // Update currentMaxWorkers and errorMessage and return the PoolResizerInfo
        final PoolResizerInfo newResizeInfo = resizerInfo.getPoolResizerInfo();
        // Written before the error message. getUnsupportedCancelMessage reads the message first,
        // so a reader that sees the new message also sees this matching maximum.
        fMaxNumWorkers = newResizeInfo.getMaxCapacity().size();
        fErrorMessage = resizerInfo.getErrorMessage();
        return newResizeInfo;
    }

    private List<ClusterNode> createClusterNodes(Collection<Resource> inUseWorkers) {
        // Iterate over the workers and build up a list for each node.
        final Map<String, List<WorkerStatus>> perNodeWorkerStatuses = new TreeMap<>();
        for (Resource resource : inUseWorkers) {
            // Checked only when assertions are enabled; otherwise a non-Worker resource fails the
            // cast below with ClassCastException.
            assert (resource instanceof Worker) : "Job should only be run with workers!";

            final MJSWorker worker = fGetMJSWorkerFcn.apply((Worker) resource);
            // Workers the mapping function cannot find are left out of every node's counts. An
            // empty input gives an empty node list.
            if (worker != null) {
                final String node = worker.getNode();
                final WorkerStatus workerStatus = WorkerStatus.create(worker);
                List<WorkerStatus> workerStatuses = perNodeWorkerStatuses.get(node);
                if (workerStatuses == null) {
                    workerStatuses = new ArrayList<>();
                    perNodeWorkerStatuses.put(node, workerStatuses);
                }
                workerStatuses.add(workerStatus);
            }
        }

        // Construct the cluster node elements for transfer to Cloud Center
        final List<ClusterNode> clusterNodes = new ArrayList<>(perNodeWorkerStatuses.size());
        for (Map.Entry<String, List<WorkerStatus>> entry : perNodeWorkerStatuses.entrySet()) {
            clusterNodes.add(createClusterNode(entry.getKey(), entry.getValue()));
        }
        return clusterNodes;
    }

    private static ClusterNode createClusterNode(String node, Collection<WorkerStatus> statuses) {
        int busyWorkers = 0;
        int idleWorkers = 0;
        // Integer.MAX_VALUE remains the idle time when a node has no busy or idle workers, only
        // workers in other states.
        int numSecondsIdle = Integer.MAX_VALUE;
        // Compute statistics for a single node
        for (WorkerStatus status : statuses) {
            switch (status.getState()) {
                case BUSY:
                    busyWorkers++;
                    // Once this is zero, later idle workers cannot raise it again because the
                    // minimum is taken.
                    numSecondsIdle = 0; // If there is a busy worker, set idle time to zero
                    break;
                case IDLE:
                    idleWorkers++;
                    // This is the shortest idle time among idle workers, truncated to whole
                    // seconds. Workers idle 2,500,000,000 ns and 90,000,000,000 ns give 2.
                    numSecondsIdle = Math.min(numSecondsIdle, (int) (status.getIdleTimeNanos() / 1000000000L));
                    break;
                default:
                    break;
            }
        }

        return new ClusterNode().withNodeIdentifer(node)
                .withBusyWorkers(busyWorkers)
                .withIdleWorkers(idleWorkers)
                .withNumSecondsIdle(numSecondsIdle);
    }

    /**
     * Returns a {@link CancelMessage} describing why a job cannot be assigned workers, based on the error
     * message last reported by Cloud Center.
     *
     * @param jobRequirements resource requirements associated with a particular job
     * @return non-null {@link CancelMessage} when Cloud Center reported a non-empty error message; null otherwise.
     */
    @Override
    public CancelMessage getUnsupportedCancelMessage(Requirements jobRequirements) {
        // A null or empty message means no job is cancelled, and the caller gets null.
        final String errorMessage = fErrorMessage;
        final boolean infeasibleJob = (errorMessage != null) && !errorMessage.isEmpty();
        return infeasibleJob ? new NotEnoughWorkersCloudCenterMessage(jobRequirements, fMaxNumWorkers, errorMessage) : null;
    }

    /**
     * Cancel message for a job that cannot be assigned enough workers by Cloud Center.
     */
    private static class NotEnoughWorkersCloudCenterMessage extends SimpleCancelMessage {
        private NotEnoughWorkersCloudCenterMessage(Requirements jobRequirements, int maxWorkers, String errorMessage) {
            super(getBaseMsgID(jobRequirements, maxWorkers, errorMessage));
        }

        /**
         * Extracts the number of requested workers from job requirements and assembles the base error message.
         *
         * @param jobRequirements resource requirements associated with a particular job
         * @param maxWorkers maximum number of workers that can be allocated by the cluster, as determined by Cloud Center
         * @param errorMessage informative message describing why the job cannot be assigned workers
         * @return base error message for this job
         */
        private static BaseMsgID getBaseMsgID(Requirements jobRequirements, int maxWorkers, String errorMessage) {
            // The job's minimum requirement is reported as the number of workers requested.
            return new cloud.NotEnoughWorkersCloudCenter(jobRequirements.getMin(), maxWorkers, errorMessage);
        }
    }
}
