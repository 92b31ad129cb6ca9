package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.toolbox.distcomp.control.ControlStartStopProcess;
import com.mathworks.toolbox.distcomp.control.ControlWorker;

/**
 * A service request specifically for targeting MLWorker services.
 *
 * The actions that can be performed on workers are:
 * - Start: start a number of new workers on a machine, associated with a job manager and 
 *          a set of lookup hosts.
 * - Resume: resume workers on a machine with an optional set of lookup hosts.
 * - Stop: stop a worker on a machine instantly or when the worker reaches idle state.
 * - Destroy: destroy a worker on a machine instantly or when the worker reaches idle state.
 * - Hard restart: restart workers associated with a job manager.
 * - Soft restart: restart workers keeping their job manager association.
 *
 */
public final class WorkerServiceRequest extends ControlServiceRequest {

    /** The configuration file to use to start a single worker. */
    private static final String START_MLWORKER_CONFIG = "start-mlworker.config";
    
    /** The job manager. */
    private final String fJobManagerName;

    /** 
     * The hosts to use as lookup to find the job manager that the started worker can register with.
     * Only passed on when starting; may be replaced by {@link #useMulticast(boolean)} for a
     * {@link ServiceAction#START} request.
     */
    private String fLookupHosts;
    
    /** Flag whether to stop worker when it reaches an idle state. */
    private final boolean fOnIdle;
    
    /**
     * Create a service request instance to target a specific service on a specific host.
     * 
     * @param serviceName the name of the specific worker.
     * @param host the host at which the service can be found.
     * @param action the action to perform on the worker.
     * @param onIdle whether the worker should be stopped or destroyed when it is idle.
     * @param jobManagerName a job manager name.
     * @param lookupHosts the hosts to search for the job manager.
     * @param numServices the number of services expected after the action is performed.
     */
    private WorkerServiceRequest( final String serviceName, 
                                  final Host host, 
                                  final ServiceAction action,
                                  final boolean onIdle,
                                  final String jobManagerName,
                                  final String lookupHosts,
                                  final int numServices ) {
        // Only createStartRequest passes its own count. Every other factory goes through the
        // six-argument constructor, which fixes it at 1.
        super( serviceName, host, action, numServices );
        fJobManagerName = jobManagerName;
        // This field is not final because useMulticast may overwrite it after construction.
        fLookupHosts = lookupHosts;
        fOnIdle = onIdle;
    }

    /**
     * Create a service request instance to target a single service on a specific host.
     * 
     * @param serviceName the name of the specific worker.
     * @param host the host at which the service can be found.
     * @param action the action to perform on the worker.
     * @param onIdle whether the worker should be stopped or destroyed when it is idle.
     * @param jobManagerName a job manager name.
     * @param lookupHosts the hosts to search for the job manager.
     */
    private WorkerServiceRequest( final String serviceName, 
                                  final Host host, 
                                  final ServiceAction action,
                                  final boolean onIdle,
                                  final String jobManagerName,
                                  final String lookupHosts ) {
        // One expected service is the default for every action except START.
        this( serviceName, host, action, onIdle, jobManagerName, lookupHosts, 1 );
    }
    
    /**
     * Creates a request for starting a number of workers on a specific host. Starting workers 
     * associates them with a job manager.
     * 
     * @param serviceName the service name to give to all the workers.
     * @param host the host on which to start the worker(s).
     * @param jobManagerName the name of the job manager to associate with all the workers.
     * @param lookupHosts the lookup hosts to use when locating the job manager the workers will register with.
     * @param numServices the number of new worker(s) to start.
     * 
     * @return A worker request instance to start a number of workers.
     */
    public static WorkerServiceRequest createStartRequest( final String serviceName,
                                                           final Host host, 
                                                           final String jobManagerName,
                                                           final String lookupHosts,
                                                           final int numServices ) {
        // A start never stops on idle. The caller's lookup hosts are kept until useMulticast
        // replaces them.
        return new WorkerServiceRequest( serviceName, 
                                         host, 
                                         ServiceAction.START, 
                                         false,
                                         jobManagerName, 
                                         lookupHosts, 
                                         numServices );
    }
    
    /**
     * Creates a request to resume (or reconnect) an existing worker on a specific host.
     * 
     * @param serviceName the name of the worker to resume.
     * @param host the host machine to which the request should be sent.
     * @param lookupHosts the hosts to search for the job manager.
     * 
     * @return A worker request instance to resume a previously started worker.
     */
    public static WorkerServiceRequest createResumeRequest( final String serviceName, 
                                                            final Host host, 
                                                            final String lookupHosts ) {
        // No job manager name is passed, so a resumed worker keeps whatever association it already
        // had.
        return new WorkerServiceRequest( serviceName, 
                                         host, 
                                         ServiceAction.RESUME, 
                                         false, 
                                         null, 
                                         lookupHosts );
    }

    /**
     * Creates a command that will stop the worker immediately or when the worker become idle.
     * 
     * @param serviceName the name of the worker to stop.
     * @param host the host on which the worker is running.
     * @param stopWhenIdle whether to stop the worker when it becomes idle.
     * 
     * @return A worker request instance to stop a worker.
     */
    public static WorkerServiceRequest createStopRequest( final String serviceName, 
                                                          final Host host, 
                                                          final boolean stopWhenIdle ) {
        // stopWhenIdle is stored as fOnIdle, and it is only sent on when getControlCommand is
        // called with toStart false. Lookup hosts are null for this request.
        return new WorkerServiceRequest( serviceName, 
                                         host, 
                                         ServiceAction.STOP, 
                                         stopWhenIdle, 
                                         null, 
                                         null );
    }

    /**
     * Creates a command that will destroy the worker immediately or when the worker become idle.
     * 
     * @param serviceName the name of the worker to destroy.
     * @param host the host on which the worker is running.
     * @param stopWhenIdle whether to stop the worker when it becomes idle.
     * 
     * @return A worker request instance to destroy a worker.
     */
    public static WorkerServiceRequest createDestroyRequest( final String serviceName, 
                                                             final Host host, 
                                                             final boolean stopWhenIdle ) {
        // This is the same as the stop request apart from the action, including the null lookup
        // hosts.
        return new WorkerServiceRequest( serviceName, 
                                         host, 
                                         ServiceAction.DESTROY, 
                                         stopWhenIdle, 
                                         null, 
                                         null );
    }

    /**
     * Creates a request for stopping and starting workers on a specific host.
     * When the workers restart they are associated with the supplied job manager.
     * 
     * @param serviceName the service name to give to all the workers.
     * @param host the host on which to start the worker(s).
     * @param jobManagerName the name of the job manager to associate with all the workers.
     * @param lookupHosts the lookup hosts to use when locating the job manager the workers will register with.
     * 
     * @return A worker request instance to restart workers.
     */
    public static WorkerServiceRequest createHardRestartRequest( final String serviceName,
                                                                 final Host host, 
                                                                 final String jobManagerName,
                                                                 final String lookupHosts ) {
        // A hard restart is the only request besides START that carries a job manager name. This
        // is what re-associates the workers.
        return new WorkerServiceRequest( serviceName, 
                                         host, 
                                         ServiceAction.HARD_RESTART, 
                                         false,
                                         jobManagerName, 
                                         lookupHosts );
    }

    /**
     * Creates a request for stopping and resuming workers on a specific host. The
     * workers restart should keep the same job manager association they had before the restart.
     * 
     * @param serviceName the name of the worker(s) to restart.
     * @param host the host on which to restart the worker(s).
     * @param lookupHosts the lookup hosts to use when locating the job manager the workers will register with.
     * 
     * @return A worker request instance to resume workers.
     */
    public static WorkerServiceRequest createSoftRestartRequest( final String serviceName,
                                                                 final Host host, 
                                                                 final String lookupHosts ) {
        // The job manager name is null, so the restarted workers keep their previous association.
        // Only the lookup hosts are passed.
        return new WorkerServiceRequest( serviceName, 
                                         host, 
                                         ServiceAction.SOFT_RESTART, 
                                         false, 
                                         null, 
                                         lookupHosts );
    }

    /**
     * Sets whether to use multicast to lookup the job manager when starting the worker.
     * 
     * If enabled, the lookup hosts of this request are replaced by USE_MULTICAST, otherwise by
     * WORKER_LOOKUP_NOT_SPECIFIED. Has no effect if the action of this request is other than start.
     * 
     * @param multicast true to enable multicast or false to disable multicast.
     */
    public void useMulticast( final boolean multicast ) {
        // Only START requests are changed. RESUME and both restarts keep the caller's lookup hosts
        // even though those are sent whenever toStart is true.
        if ( getAction() != ServiceAction.START ) {
            // Has no effect if using other actions
            return;
        }
        
        // This replaces, and loses, any lookup hosts given at creation. The literal strings are
        // then passed on to the worker exactly as real lookup hosts would be.
        fLookupHosts = multicast ? "USE_MULTICAST" : "WORKER_LOOKUP_NOT_SPECIFIED";
    }
    
    @Override
    public ControlStartStopProcess getControlCommand( boolean toStart ) {
        // The final flag is true only for START. RESUME and both restarts pass false even when
        // toStart is true.
        final ControlWorker controlWorker = 
            new ControlWorker( toStart, 
                               START_MLWORKER_CONFIG, 
                               getServiceName(),
                               fJobManagerName,
                               (getAction() == ServiceAction.START) );
        
        // Allow multiple workers to be started.
        if ( getNumServices() > 1 ) {
            controlWorker.setNumCommands( getNumServices() );
        }
        
        // Set extra arguments based on type of request
        if ( toStart ) {
            // Set the lookup hosts
            controlWorker.setLookupHosts( fLookupHosts );
        } else {
            // Set whether to stop when idle
            controlWorker.setStopOnIdle( fOnIdle );
        }

        return controlWorker;
    }
}
