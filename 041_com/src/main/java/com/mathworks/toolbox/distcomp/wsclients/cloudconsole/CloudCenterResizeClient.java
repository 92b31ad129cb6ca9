package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

import com.mathworks.toolbox.distcomp.wsclients.WebServiceException;
import com.mathworks.webservices.clients.cloudcenter.mjs.domain.ClusterNode;

import java.util.List;

/**
 * Interface for communication with Cloud Center
 */
public interface CloudCenterResizeClient {


    /**
     * Communicates with Cloud Center to obtain information such as current bounds on the pool size,
     * the target number of workers, and any error messages that affect queuing status at the moment.
     *
     * @param ccToken               Cloud Center token
     * @param clusterID             Cloud Center cluster identifier
     * @param clusterNodes          A list of per-node statistics to be sent to Cloud Center service
     * @param desiredNumWorkers     number of workers
     * @return resize info containing the pool resizer information, and any error messages. See {@link CloudCenterPoolResizerInfo}
     * @throws WebServiceException if sending the request fails
     */
    CloudCenterPoolResizerInfo updateResizeInfo(
            String ccToken, String clusterID, List<ClusterNode> clusterNodes, int desiredNumWorkers)
            throws WebServiceException;
}
