/*
 * Declares the lifecycle and cluster-wide operations of the MJS server: sessions, ping, cluster
 * properties, users, job creation, queue control, logs and job queries. Nearly every operation
 * takes an InputPayload and returns an OutputPayload.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf;

import com.mathworks.toolbox.distcomp.spf.InputPayload;
import com.mathworks.toolbox.distcomp.spf.OutputPayload;
import com.mathworks.toolbox.distcomp.spf.RemoteService;
import com.mathworks.toolbox.distcomp.spf.SPFCallback;

/**
 * Interface to methods on the MJS server that encapsulate lifecycle functionality.
 */
public interface JobManagerAdaptor {

   /**
    * The SPFCallback is the channel that MJSEventCallback wraps to push serialized event bytes
    * back to the client.
    */
   OutputPayload createClientSession(InputPayload input, SPFCallback spfCallback);

   /**
    * This overload works from a request payload plus the client's RemoteService.
    */
   OutputPayload closeClientSession(InputPayload input, RemoteService clientServiceDelegator);

   /**
    * This overload closes a session from its ID alone, without a request payload.
    */
   OutputPayload closeClientSession(String sessionID);

   OutputPayload ping(InputPayload input);

   OutputPayload getClusterProperties(InputPayload input);

   OutputPayload setClusterProperties(InputPayload input);

   OutputPayload addNewUser(InputPayload input);

   OutputPayload changeCredentialsOfExistingUser(InputPayload input);

   OutputPayload checkCredentialsUserOnly(InputPayload input);

   OutputPayload userExists(InputPayload input);

   OutputPayload createJob(InputPayload input);

   OutputPayload createParallelJob(InputPayload input);

   OutputPayload createMatlabPoolJob(InputPayload input);

   OutputPayload createConcurrentJob(InputPayload input);

   OutputPayload pauseQueue(InputPayload input);

   OutputPayload resumeQueue(InputPayload input);

   OutputPayload promoteJob(InputPayload input);

   OutputPayload demoteJob(InputPayload input);

   OutputPayload getClusterLogs(InputPayload input);

   OutputPayload getJobsByState(InputPayload input);

}
