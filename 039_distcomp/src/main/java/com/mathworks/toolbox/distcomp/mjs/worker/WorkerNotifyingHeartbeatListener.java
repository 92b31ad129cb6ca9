package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.eventmgr.MvmListener;
import com.mathworks.services.lmgr.events.HeartbeatShutdown;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.wsclients.Log;

import java.rmi.RemoteException;
import java.util.logging.Level;

/**
 * Register with the MvmEventManager to receive a notification when a heartbeat fails and inform the worker about 
 * the failure. This way, the parallel infrastructure under the worker can acknowledge the failure in an
 * orderly fashion.
 */
public class WorkerNotifyingHeartbeatListener {
    
    /**
     * The worker for which this heartbeat is associated.
     */
    private Worker fWorker;
    
    /**
     * The task which we expect to be running on this worker.
     */
    private JobAndTaskIdentifier fJobAndTask;
    
    /** 
     * Listener to listen for the failing heartbeat.
     */
    private MvmListener<HeartbeatShutdown> fHeartbeatShutdownMvmListener;

    /**
     * Instantiate a WorkerNotifyingHeartbeatListener for jobAndTask on worker.
     * 
     * @param worker The worker for which the heartbeat is being processed.
     * @param jobAndTask The JobAndTaskIdentifier for which heartbeats are being generated.
     */
    public WorkerNotifyingHeartbeatListener( Worker worker, JobAndTaskIdentifier jobAndTask ) {
        fWorker = worker;
        fJobAndTask = jobAndTask;
        // The listener is created once and kept so that unregister passes the very instance
        // register added.
        fHeartbeatShutdownMvmListener = createHeartbeatShutdownListener();
    }

    /**
     * Register the newly created HeartbeatShutdown listener with the MvmEventManager which will then notify 
     * the listener when a heartbeat shutdown event is issued.
     */
    public void register() {
        MvmContext.get().getEventMgr().addMvmListener( fHeartbeatShutdownMvmListener, HeartbeatShutdown.class );
    }

    /**
     * Unregister the MvmListener. The heartbeat is associated with the life of a task. This must be called
     * on task completion.
     */
    public void unregister() {
        // Without this call the listener stays registered, and a later heartbeat shutdown would
        // still be reported against this task.
        MvmContext.get().getEventMgr().removeMvmListener( fHeartbeatShutdownMvmListener, HeartbeatShutdown.class );
    }


    /**
     * Create an MvmEventManager HeartbeatShutdown event listener.
     * 
     * @return MvmListener<HeartbeatShutdown> An MvmListener for the HeartbeatShutdown event.
     */
    private MvmListener<HeartbeatShutdown> createHeartbeatShutdownListener() {

        return new MvmListener<HeartbeatShutdown>() {
         
            @Override
            public void mvmChanged( HeartbeatShutdown heartbeatShutdown ) {
                
                //
                // Notify the worker that the heartbeat has failed.
                //
                try {
                    // The task identifier is fixed at construction, so every event is reported
                    // against that task; unregister before the worker takes another.
                    fWorker.notifyTaskErrored(fJobAndTask, heartbeatShutdown.getMessage() );

                } catch( RemoteException e ) {
                    // A failed notification is only logged; the handler returns normally and the
                    // worker never learns of the heartbeat failure.
                    Log.LOGGER.log( Level.SEVERE, 
                                    "Failed to notify the worker that the heartbeat failed.", e );
                }
            }
        };
    }
}
