package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.jobmanager.WorkerRegistration;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.Accessor;
import com.mathworks.toolbox.distcomp.util.JiniAccessor;
import com.mathworks.toolbox.distcomp.util.MulticastAccessor;
import com.mathworks.toolbox.distcomp.util.UnicastAccessor;

import java.rmi.RemoteException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.jini.core.discovery.LookupLocator;

/**
 * Class to assist with registering and maintaining registration with a
 * jobmanager.
 */
public class RegistrationMaintainer implements Runnable {
    
    /**
     * One thread alternates between finding a job manager and renewing the registration with it
     * until terminate() is called.
     */
    private final WorkerRegistrant fWorkerRegistrant;
    private final JobManagerProxySaver fProxySaver;
    private final long fLookupServiceQueryIntervalMillis;
    private final String fJobManagerName;
    private final Accessor fAccessor;
    private WorkerRegistration fWorkerRegistration;
    
    /**
     * fPauseRegistration, fTerminate and fWorkerRegistration are read and written under this
     * object's lock, and wait/notifyAll use the same monitor.
     */
    private boolean fPauseRegistration = false; 
                  
    private boolean fTerminate = false;
    private Thread  fRegistrationThread;

    /** Create an executor with a single thread for creating one off tasks */
    private final ExecutorService fRegistrationExecutor = Executors.newSingleThreadExecutor();


    /**
     * Class to assist with maintaining registration with a jobmanager
     * @param workerRegistrant
     * @param proxySaver
     * @param jobManagerName
     * @param lookupServiceQueryIntervalMillis
     * @param accessor
     * @param currentJobManager 
     */
    public RegistrationMaintainer(final WorkerRegistrant workerRegistrant,
                                  final JobManagerProxySaver proxySaver, 
                                  final String jobManagerName,  
                                  final long lookupServiceQueryIntervalMillis,
                                  final Accessor accessor, 
                                  final JobManagerProxy currentJobManager) {
        fWorkerRegistrant = workerRegistrant;
        fProxySaver = proxySaver;
        fJobManagerName = jobManagerName;
        fLookupServiceQueryIntervalMillis = lookupServiceQueryIntervalMillis;
        fAccessor = accessor;
        // Tries the given proxy at once. If it works, run() skips discovery; a null or unreachable
        // proxy leaves fWorkerRegistration null.
        contactJobManager(currentJobManager);
    }

    public RegistrationMaintainer(final WorkerRegistrant workerRegistrant,
                                  final JobManagerProxySaver proxySaver, 
                                  final String jobManagerName,
                                  final long lookupServiceQueryIntervalMillis,
                                  final LookupLocator[] locators,
                                  final JobManagerProxy currentJobManager)
        throws DistcompException {
        // Null or empty locators select multicast discovery; otherwise only the listed lookup
        // locators are used.
        this(workerRegistrant, proxySaver,jobManagerName,lookupServiceQueryIntervalMillis,
             createAccessor(locators), currentJobManager);
    }

    public void start() {
        fRegistrationThread = new Thread(this);
        fRegistrationThread.start();
    }

    public void join() throws InterruptedException {
        fRegistrationThread.join();
    }
    
    @Override
    public void run() {
        WHILE_NOT_TERMINATED: while (true) {
            // The registration is null when the initial contact failed or after a failed
            // registration.
            if (fWorkerRegistration == null) {
                /**
                 * If no WorkerRegistration has been set or the current one is no longer valid
                 * then we need to find it/it's JobManager
                 */
                findJobManager();
            }
            // Returns on terminate or on a failed registration; in the second case the next pass
            // searches again.
            maintainRegistrationWithJobManager();
            synchronized (this) {			
                if (fTerminate) {
                    break WHILE_NOT_TERMINATED;
                }
            }
        }
        fRegistrationExecutor.shutdown();
    }

    // While paused, the periodic registration with the job manager is
    // suspended until registration is resumed.
    synchronized void pauseRegistration() {
        fPauseRegistration = true;
    }
    
    synchronized void resumeRegistrationIfPaused() {
        if (fPauseRegistration) {
            resumeRegistration();
        }
    }

    synchronized void resumeRegistration() {
        fPauseRegistration = false;
        this.notifyAll();
    }

    synchronized void terminate() {
        fTerminate = true;
       this.notifyAll();
    }

    /**
     * This method is used to find the JobManager to which this worker should
     * register, and then contact that JobManager in order to obtain its
     * JobManagerProxy and WorkerRegistration. It loops until it obtains a
     * valid WorkerRegistration or is told to terminate.
     */
    private void findJobManager() {
        /**
         * Loop forever trying to find a JobManager until we find one or are
         * told to terminate.
         */
        WHILE_JOBMANAGER_NOT_FOUND: while (true) {
            // Try to find and contact a JobManager
            
                try {
                    
                    // The first proxy that answers, yields a registration and is saved wins; the
                    // remaining proxies are not tried.
                    final Object[] proxies = fAccessor.getJobManagers(fJobManagerName);
                    for (final Object object : proxies) {
                        final JobManagerProxy proxy = (JobManagerProxy) object;
                        if (contactJobManager(proxy)) {
                            return;
                        }
                    }
                } catch (MJSException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                           "getJobManagers threw exception.", e);
                }
            // Stop if a quit signal has been received
            synchronized (this) {
                // terminate() is only seen between passes, so a pass already in progress finishes
                // first.
                if (fTerminate) {
                    break WHILE_JOBMANAGER_NOT_FOUND;
                }
                // notifyAll from terminate() or resume wakes this early; interrupts are ignored
                // and the loop goes on.
                try {
                    // Wait for a little while, or until you are notified of a quit
                    this.wait(fLookupServiceQueryIntervalMillis);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /**
     *  Attempt to contact and communicate with a JobManager
     */
    private boolean contactJobManager(final JobManagerProxy proxy) {                
        boolean success = false;
        // Any Throwable, including a failed save, counts as an unsuccessful contact, so the caller
        // simply tries the next proxy.
        if ((proxy != null) && proxy.testCommunication()) {                 
            try {
                // Try to get the WorkerRegistration from the JobManager
                final WorkerRegistration workerRegistration = proxy.getWorkerRegistration();
                if (workerRegistration != null) {
                    // Save the proxy
                    final boolean saved = fProxySaver.saveJobManagerProxy(proxy);
                    // The registration is adopted only once the proxy has been saved, so the state
                    // in memory never runs ahead of the persisted proxy.
                    if (saved) {
                        // Success!                                                              
                        fWorkerRegistration = workerRegistration;
                        success = true;
                    }
                }
            } catch (Throwable t) {
                PackageInfo.LOGGER.log(DistcompLevel.SIX,
                                       "Getting worker registration from jobmanager failed.",t);
            }
        }
        return success;
    }
    
    /**
     * The WorkerRegistration specifies the information that a worker sends to a
     * JobManager in order to indicate that it is currently available to execute work.
     * This method registers with the JobManager and then periodically renews this
     * information before it expires.
     */
    private void maintainRegistrationWithJobManager() {        
        long waitTime;
        /**
         * Loop forever, trying to register with job manager until told to stop
         */
         
        WHILE_NOT_TERMINATED: while (true) {         
            
            // Stop if a quit signal has been received
            synchronized (this) {
                if (fTerminate) {
                    break WHILE_NOT_TERMINATED;
                }
                    // A wait of 0 makes wait() block until notified, so a paused worker sleeps
                    // until resumeRegistration() or terminate().
                    if (fPauseRegistration) {
                        waitTime = 0;
                    } else {
                        // Register with a JobManager, getting the wait time in return
                        waitTime = registerWithJobManager();
                        // A non-positive wait, either -1 for a failure or a value returned by the
                        // registrant, forces a new job manager search.
                        if (waitTime <= 0) {
                            // Restart the enclosing loop if registration failed or was terminated.
                            fWorkerRegistration = null;
                            break WHILE_NOT_TERMINATED;
                        }
                    }
                       
                // wait releases the lock, letting pause, resume and terminate run while the worker
                // sleeps between renewals.
                try {
                    // Wait for a little while, or until you are notified of a quit
                    this.wait(waitTime);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    private static Accessor createAccessor(final LookupLocator[] lookupLocators)
        throws DistcompException {
        final JiniAccessor accessor;
        if (lookupLocators != null && lookupLocators.length > 0) {
            accessor = new UnicastAccessor(lookupLocators);
        } else {
            accessor = new MulticastAccessor();
        }
        return accessor;
    }

    /**
     * Register this worker with the current job manager.
     * @return The wait interval after which this worker should re-register.
     */
    private synchronized long registerWithJobManager() {

        final Callable<Long> registration = new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                // Runs on the single executor thread and reads fWorkerRegistration there.
                return fWorkerRegistrant.register(fWorkerRegistration);
            }
        };

        // Execute this in a background thread.
        final Future<Long> futureWait = fRegistrationExecutor.submit(registration);
        // Interrupts are swallowed and the get is retried, so an interrupt never abandons a
        // registration in progress.
        WHILE_NOT_INTERRUPTED: while (true) {
            try {
                return futureWait.get();
            } catch (ExecutionException e) {
                final Throwable cause = e.getCause();
                PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                                       "Registration failed: " + cause.toString());
                // -1 signals failure to the caller, which then drops the current registration.
                return -1;
            } catch (InterruptedException ignored) {

            }
        }
    }


    /**
     * Try to mark a JobManagerProxy as current and gather related marshalling
     * configuration to put in the persistent store - this is a separate object so
     * we can ensure that there is an atomic save
     */
    public interface JobManagerProxySaver {
        /**
         * Make this the current jobmanager proxy and save it in persistent store.
         * @param proxy potential JobManagerProxy
         * @return true if the proxy was saved.
         */
        boolean saveJobManagerProxy(final JobManagerProxy proxy);
    }

    /**
     * The value register returns is used as the wait in milliseconds before the next registration;
     * zero or less is treated as failure.
     */
    public interface WorkerRegistrant {
        long register(final WorkerRegistration workerRegistration)
                throws RemoteException;
    }
}
