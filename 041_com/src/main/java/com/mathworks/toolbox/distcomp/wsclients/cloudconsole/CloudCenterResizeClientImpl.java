package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

import com.mathworks.resources.parallel.cluster.webservices;
import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Capacity;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.PoolResizerInfo;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.OperatingSystem;
import com.mathworks.toolbox.distcomp.util.i18n.ResourceCatalogMessage;
import com.mathworks.toolbox.distcomp.wsclients.WebServiceException;
import com.mathworks.toolbox.distcomp.wsclients.WebServiceInvoker;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.webservices.clients.cloudcenter.mjs.CloudCenterMJS;
import com.mathworks.webservices.clients.cloudcenter.mjs.domain.ClusterNode;
import com.mathworks.webservices.clients.cloudcenter.mjs.request.UpdateResizeInfoRequest;
import com.mathworks.webservices.clients.cloudcenter.mjs.response.UpdateResizeInfoResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implementation of resize client interface for querying Cloud Center for resize information.
 */
public class CloudCenterResizeClientImpl implements CloudCenterResizeClient {
    /**
     * Resource catalog message initialized with the value of the service name from the resource bundle.
     */
    private static final ResourceCatalogMessage CLOUD_CENTER_NAME_MESSAGE = new ResourceCatalogMessage(new webservices.CloudCenterServiceName());

    /**
     * This is the configured Cloud Center client; each updateResizeInfo call issues one request
     * through it.
     */
    private final CloudCenterMJS fCloudCenterMJS;

    public CloudCenterResizeClientImpl(final CloudCenterMJS cloudCenterMJS) {
        fCloudCenterMJS = cloudCenterMJS;
    }

    /**
     * Communicates with Cloud Center to obtain information such as current bounds on the pool size,
     * the target number of workers, and any error messages that affect queuing status at the moment.
     *
     * @param ccToken        Cloud Center token
     * @param clusterID      Cloud Center cluster identifier
     * @param clusterNodes   A list of per-node statistics to be sent to Cloud Center service
     * @param desiredNumWorkers    number of workers
     * @return resize info containing the pool resizer information, and any error messages. See {@link CloudCenterPoolResizerInfo}
     * @throws WebServiceException if sending the request fails
     */
    @Override
    public CloudCenterPoolResizerInfo updateResizeInfo(
            final String ccToken,
            final String clusterID,
            final List<ClusterNode> clusterNodes,
            final int desiredNumWorkers) throws WebServiceException {
        final UpdateResizeInfoRequest request = new UpdateResizeInfoRequest()
                .withCcToken(ccToken)
                .withClusterId(clusterID)
                .withDesiredNumWorkers(desiredNumWorkers)
                .withClusterNodes(clusterNodes);
        // Per-node strings are built only when level FOUR logging is on, so the loop costs nothing
        // otherwise. Identifiers and counts are logged; the token is not.
        if (Logger.isLoggable(DistcompLevel.FOUR)) {
            final List<String> nodeData = new ArrayList<>(clusterNodes.size());
            for (ClusterNode clusterNode : clusterNodes) {
                nodeData.add("{node=" + clusterNode.getNodeIdentifer() + ", busyWorkers=" + clusterNode.getBusyWorkers()
                    + ", idleWorkers=" + clusterNode.getIdleWorkers() + ", secondsIdle=" + clusterNode.getNumSecondsIdle() + "}");
            }
            Logger.log(DistcompLevel.FOUR, this, "Making updateResizeInfo request to Cloud Center. Request: clusterID=" + clusterID
                    + ", desiredWorkers=" + desiredNumWorkers + ", clusterNodes=" + nodeData);
        }
        // The request goes through WebServiceInvoker with the service name message. Per the
        // signature, a failed call surfaces as WebServiceException, and nothing below runs.
        final UpdateResizeInfoResponse response = WebServiceInvoker.makeCallToWebService(
                request, new Callable<UpdateResizeInfoResponse>() {
                    @Override
                    public UpdateResizeInfoResponse call() {
                        return fCloudCenterMJS.updateResizeInfo(request);
                    }
                }, CLOUD_CENTER_NAME_MESSAGE);

        Logger.log(DistcompLevel.FOUR, this, "Received updateResizeInfo response from Cloud Center. Response: clusterID=" + clusterID
                + ", maxWorkers=" + response.getMaxNumWorkers() + ", targetWorkers=" + response.getTargetNumWorkers()
                + ", isResizable=" + response.isResizable() + ", resizePeriodSecs=" + response.getResizePeriodSecs()
                + ", errorMessage=" + response.getErrorMessage());
        // Export response fields to PoolResizerInfo fields
        final Capacity maxCapacity = new Capacity(response.getMaxNumWorkers().intValue(), OperatingSystem.LINUX);
        final Capacity targetCapacity = new Capacity(response.getTargetNumWorkers().intValue(), OperatingSystem.LINUX);
        final boolean isResizable = response.isResizable();
        // Converts seconds to milliseconds, multiplying as long so that large periods do not
        // overflow int: 60 becomes 60000.
        final long resizePeriod = response.getResizePeriodSecs().intValue() * 1000L; // PoolResizerInfo has results in ms
        final String errorMessage = response.getErrorMessage();

        // The error message travels beside PoolResizerInfo, whose constructor here takes no error
        // message.
        final PoolResizerInfo resizerInfo = new PoolResizerInfo(maxCapacity, targetCapacity, isResizable, resizePeriod);
        return new CloudCenterPoolResizerInfo(resizerInfo, errorMessage);
    }

    @Override
    public String toString() {
        return "CloudCenterResizeClientImpl";
    }
}
