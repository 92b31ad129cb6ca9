/*
 * Passes heartbeat callbacks on to a worker. Successful heartbeats do nothing. A failed heartbeat
 * tells the worker that the stored job and task errored, using the failure event's message as the
 * error text.
 */
package com.mathworks.toolbox.distcomp.wsclients.heartbeat;

import com.mathworks.services.lmgr.HeartbeatListener;
import com.mathworks.services.lmgr.events.HeartbeatEvent;
import com.mathworks.services.lmgr.events.HeartbeatFailedEvent;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.wsclients.Log;

import java.rmi.RemoteException;
import java.util.logging.Level;

public class WorkerNotifyingHeartbeatListener implements HeartbeatListener {

  Worker fWorker;
  JobAndTaskIdentifier fJobAndTask;

  public WorkerNotifyingHeartbeatListener(
    Worker pWorker, JobAndTaskIdentifier pJobAndTask) {

    fWorker = pWorker;
    fJobAndTask = pJobAndTask;
  }

  @Override
  public void heartbeatEvent(HeartbeatEvent event) {
    // Successful heartbeats are ignored.
  }

  @Override
  public void heartbeatFailed(HeartbeatFailedEvent event) {
    // Notify the worker that its heartbeat failed.
    try {
      fWorker.notifyTaskErrored(fJobAndTask, event.getMessage());
    } catch (RemoteException exception) {
      // A RemoteException from the worker is only logged and is not rethrown into the code that
      // fired the heartbeat event.
      Log.LOGGER.log(Level.SEVERE, "Failed to notify the worker that the heartbeat failed.", 
				                     exception); //$NON-NLS-1$
    }
  }
}
