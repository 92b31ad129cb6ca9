package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.WorkerRegistration;
import com.mathworks.toolbox.distcomp.mjs.service.JiniAccessor;
import com.mathworks.toolbox.distcomp.mjs.service.MulticastAccessor;
import com.mathworks.toolbox.distcomp.mjs.service.UnicastAccessor;
import com.mathworks.toolbox.distcomp.util.Accessor;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.rmi.RemoteException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.jini.core.discovery.LookupLocator;

/**
 * Helper class used to register a worker with the correct JobManager and to
 * periodically reregister with that JobManager.
 *
 */
public class RegistrationMaintainer implements Runnable {

    /**
     * Interface implemented by a class with which the {@code
     * RegistrationMaintainer} will register. Only the {@link #register}
     * method is called by the framework.
     */
    public static interface WorkerRegistrant {
        /**
         * Register as a worker with the JobManager.
         *
         * @return The time in milliseconds to wait before registering again,
         *         or a value less than or equal to zero to stop registering.
         */
        long register(final WorkerRegistration aWorkerRegistration)
                throws RemoteException;
    }

    /**
     * Interface implemented by clients of the {@code RegistrationMaintainer}
     * that allows the {@code RegistrationMaintainer} to save a reference to the
     * JobManager for use by the caller. Only the
     * {@link #saveJobManagerProxy(JobManagerLocal)} method is called by the
     * framework.
     */
    public static interface JobManagerProxySaver {
        /**
         * Save a reference to the JobManager for use by the caller.
         *
         * @param aJobManagerLocal
         *            The {@code JobManagerLocal} interface of the
         *            {@code JobManager} to save.
         * @return {@code true} if the {@code JobManagerLocal} was saved, {@code
         *         false} otherwise.
         */
        boolean saveJobManagerProxy(
                final JobManagerLocal aJobManagerLocal);
    }

    // The Singleton ExecutorService used to execute remote calls to the
    // JobManager
    private final ExecutorService fRegistrationExecutor = Executors
            .newSingleThreadExecutor(NamedThreadFactory
                    .createDaemonThreadFactory(
                            this.getClass().getSimpleName()
                                    + " fRegistrationExecutor-",
                            PackageInfo.LOGGER));

    private final WorkerRegistrant fWorkerRegistrant;
    private final JobManagerProxySaver fProxySaver;
    private final long fLookupServiceQueryIntervalMillis;
    private final String fJobManagerName;
    private final Accessor fAccessor;
    /**
     * Non-null only while a JobManager has handed out a registration. run() goes back to discovery
     * whenever it finds this null, and the registration loop clears it when a JobManager should be
     * dropped.
     */
    private WorkerRegistration fWorkerRegistration;

    /**
     * Both flags are read and written only while holding this object's monitor. The methods that
     * change them call notifyAll, so a waiting loop wakes at once instead of after its full
     * interval.
     */
    private boolean fPauseRegistration = false;
    private boolean fTerminate = false;

    /**
     * Initialize a RegistrationMaintainer using a JobManager name and an
     * Accessor.
     * Create a RegistrationMaintainer which will communicate with the
     * JobManager specified by its name using the Accessor which is provided.
     * The RegistrationMaintainer will register the worker with a JobManager
     * using the registrant object.
     * The proxy saver object is responsible for saving the proxy to the
     * JobManager once a link to a JobManager has been established.
     *
     * @param aWorkerRegistrant
     *            An object used to register the worker with the JobManager.
     * @param aSaver
     *            An object which is responsible for saving the link to a
     *            JobManager.
     * @param aJobManagerName
     *            Name of the JobManager with which the worker shall establish
     *            a link.
     * @param aLookupServiceQueryIntervalMillis
     *            The time interval to use when searching for a new JobManager.
     * @param aAccessor
     *            The accessor to use for finding JobManagers.
     * @param aJobManagerLocal
     *            An initial JobManager to attempt to register with before
     *            beginning normal discovery using the Accessor.
     */
    public RegistrationMaintainer(
            final WorkerRegistrant aWorkerRegistrant,
            final JobManagerProxySaver aSaver,
            final String aJobManagerName,
            final long aLookupServiceQueryIntervalMillis,
            final Accessor aAccessor,
            final JobManagerLocal aJobManagerLocal) {
        fWorkerRegistrant = aWorkerRegistrant;
        fProxySaver = aSaver;
        fJobManagerName = aJobManagerName;
        fLookupServiceQueryIntervalMillis = aLookupServiceQueryIntervalMillis;
        fAccessor = aAccessor;
        // Trying the initial JobManager here means run() can skip discovery and go straight to
        // reregistering. A null or unreachable initial JobManager just leaves fWorkerRegistration
        // null.
        contactJobManager(aJobManagerLocal);
    }

    /**
     * Initialize an RegistrationMaintainer using a JobManager name and an array
     * of lookup locators.
     * Create a {@link RegistrationMaintainer} which will communicate with the
     * JobManager specified by its name. The RegistrationMaintainer will find
     * the JobManager using the lookup locators. If a non-empty list of lookup
     * locators is provided, unicast discovery will be used, otherwise multicast
     * discovery will be used.
     * The RegistrationMaintainer will register the worker with a JobManager
     * using the registrant object.
     * The proxy saver object is responsible for saving the proxy to the
     * JobManager once a link to a JobManager has been established.
     *
     * @param aWorkerRegistrant
     *            An object used to register the worker with the JobManager.
     * @param aProxySaver
     *            An object which is responsible for saving the link to a
     *            JobManager.
     * @param aJobManagerName
     *            Name of the JobManager with which the worker shall establish a
     *            link.
     * @param aLookupServiceQueryIntervalMillis
     *            The time interval to use when searching for a new JobManager.
     * @param aLocators
     *            An array of JobManager LookupLocators.
     * @param aJobManagerLocal
     *            An initial JobManager to attempt to register with before
     *            beginning normal discovery using the Accessor.
     * @throws DistcompException
     *             If the accessor cannot be created.
     */
    public RegistrationMaintainer(
            final WorkerRegistrant aWorkerRegistrant,
            final JobManagerProxySaver aProxySaver,
            final String aJobManagerName,
            final long aLookupServiceQueryIntervalMillis,
            final LookupLocator[] aLocators,
            final JobManagerLocal aJobManagerLocal)
            throws DistcompException {
        // A DistcompException from building the accessor propagates out of this constructor before
        // any field is set.
        this(aWorkerRegistrant,
                aProxySaver,
                aJobManagerName,
                aLookupServiceQueryIntervalMillis,
                createAccessor(aLocators),
                aJobManagerLocal);
    }

    /**
     * Start a worker maintenance thread.
     */
    public void start() {
        // Calling start() again replaces fRegistrationThread, so join() then waits only for the
        // newest thread.
        fRegistrationThread = new Thread(this);
        fRegistrationThread.setDaemon(true);
        fRegistrationThread.start();
    }

    /**
     * Join the internal worker maintenance thread, which will wait for it to
     * finish executing.
     *
     * @throws InterruptedException
     *             If interrupted while waiting.
     */
    public void join() throws InterruptedException {
        fRegistrationThread.join();
    }
    
    // The thread which performs registration
    private Thread fRegistrationThread;

    /**
     * The {@code run} method of the {@code RegistrationMaintainer} searches for
     * a JobManager to register with if it is currently not connected to a
     * JobManager, and then maintains the connection to the JobManager by
     * periodically reregistering with it.
     */
    @Override
    public void run() {
        // The loop alternates discovery and maintenance until terminate() is seen. findJobManager
        // returns with no registration only on termination, and maintainRegistrationWithJobManager
        // then breaks at once on the same flag.
        while (true) {
            if (fWorkerRegistration == null) {
                findJobManager();
            }
            maintainRegistrationWithJobManager();
            synchronized (this) {
                if (fTerminate) {
                    break;
                }
            }
        }
    }

    /**
     * Pause the periodic reregistration with the JobManager.
     */
    synchronized void pauseRegistration() {
        // This waits for any register call running under this lock to return first.
        fPauseRegistration = true;
    }

    /**
     * Resume reregistration with the JobManager if it is currently paused.
     */
    synchronized void resumeRegistrationIfPaused() {
        if (fPauseRegistration) {
            resumeRegistration();
        }
    }

    /**
     * Resume reregistration with the JobManager.
     */
    synchronized void resumeRegistration() {
        fPauseRegistration = false;
        // This also ends the untimed wait(0) that the registration loop uses while paused.
        notifyAll();
    }

    /**
     * Terminate the registration thread.
     */
    synchronized void terminate() {
        fTerminate = true;
        fRegistrationExecutor.shutdown();
        // This wakes both the discovery wait and the reregistration wait, so the thread exits
        // without sitting out its interval.
        notifyAll();
    }
    
    /**
     * This method continually attempts to find and contact the JobManager by
     * looking on the network for JobManagers. If one is found, the {@link
     * #fWorkerRegistration} field is set and this method returns. If no
     * JobManager can be contacted, this method waits some period of time and
     * then tries again to contact the JobManager. If the registration is
     * terminated, this method returns.
     */
    private void findJobManager() {
        while(true) {
            boolean haveFoundWorkerRegistration = false;
            try {
                final Object[] jobManagersFound
                                   = fAccessor.getJobManagers(fJobManagerName);    
                
                //For efficiency no need to add gate when looking whether to stop
                //looping here
                for (final Object aJobManagerObject : jobManagersFound) {
                    final JobManagerLocal anJobManager
                                           = (JobManagerLocal) aJobManagerObject;
                    // The first JobManager that answers and yields a registration wins, and the
                    // rest of the array is ignored.
                    if (contactJobManager(anJobManager)) {
                        haveFoundWorkerRegistration = true; 
                        break;
                    }  
                }
            } catch (final MJSException e) {
                // A failed lookup is treated like an empty result: it is logged and retried after
                // the interval.
                PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                       "getJobManagers threw exception.", e);
            }
            if (haveFoundWorkerRegistration) {
                break;
            }
            
            synchronized (this) {
                if (fTerminate) {
                    break;
                }  
            
                try {
                    // wait releases the monitor, so terminate() can get in and wake this thread
                    // early. An interval of 0 waits until notified, and an interrupt just starts
                    // the next lookup sooner.
                    wait(fLookupServiceQueryIntervalMillis);
                } catch (final InterruptedException e) {
                    //Do nothing
                }
            }
        }
    }

    /**
     * Attempt to contact the associated JobManager.
     */
    private boolean contactJobManager(final JobManagerLocal aJobManagerLocal) {
        boolean workerRegistrationReceived = false;
        // Checking communication first skips an unreachable JobManager without calling
        // getWorkerRegistration on it.
        if (aJobManagerLocal != null && aJobManagerLocal.testCommunication().isSuccess()) {            
            try {
                final WorkerRegistration aWorkerRegistration
                                         = aJobManagerLocal.getWorkerRegistration();
                // The registration is kept only if the saver accepts this JobManager. That way
                // fWorkerRegistration is set only together with a saved proxy for the same
                // JobManager.
                if (aWorkerRegistration != null
                        && fProxySaver.saveJobManagerProxy(aJobManagerLocal)) {
                    fWorkerRegistration = aWorkerRegistration;
                    workerRegistrationReceived = true;
                }
            } catch (final Throwable t) {
                // Any Throwable, including runtime errors from the remote calls, just yields
                // false, so discovery moves on to the next candidate.
                PackageInfo.LOGGER.log(DistcompLevel.SIX,
                        "Getting worker registration from jobmanager failed.", t);
            }
        }
        return workerRegistrationReceived;
    }

    /**
     * Repeatedly register with the JobManager using the worker registration.
     * If the registration fails, clear the fWorkerRegistration member variable
     * to indicate that there is no JobManager. If the registration succeeds,
     * the worker registration information will be refreshed on a regular basis.
     */
    private void maintainRegistrationWithJobManager() {
        // The amount of time to wait before the registration message is resent.
        long registrationPeriodMillis;
        while (true) {
            synchronized (this) {
                if (fTerminate) {
                    break;
                }
                if (fPauseRegistration) {
                    // A period of 0 makes the wait below block until resumeRegistration() or
                    // terminate() calls notifyAll.
                    registrationPeriodMillis = 0;
                } else {
                    // The register call runs while this monitor is held, so pause, resume and
                    // terminate block until it returns.
                    registrationPeriodMillis = registerWithJobManager();
                    // A non-positive period from the registrant, or -1 from a failed call, drops
                    // the registration so that run() rediscovers a JobManager.
                    if (registrationPeriodMillis <= 0) {
                        fWorkerRegistration = null;
                        break;
                    }
                }
                try {
                    // Waiting releases the monitor so pause, resume and terminate can run. An
                    // interrupt only brings the next registration forward.
                    wait(registrationPeriodMillis);
                } catch (final InterruptedException e) {
                    //Do nothing
                }
            }
        } 
    }

    /**
     * Helper method for the constructors.
     *
     * Create an accessor to find a JobManager.
     * If a non-empty list of lookup locators is provided, return a
     * UnicastAccessor, otherwise return a MulticastAccessor.
     *
     * @param aLocators
     *            The array of lookup locators.
     * @return A {@link UnicastAccessor} if the array {@code aLocators} is
     *         non-null and non-empty, a {@link MulticastAccessor} otherwise.
     */
    private static Accessor createAccessor(final LookupLocator[] aLocators)
            throws DistcompException {
        final JiniAccessor anAccessor;
        // Both null and empty arrays select multicast discovery.
        if (aLocators == null || aLocators.length <= 0) {
            anAccessor = new MulticastAccessor();
        } else {
            anAccessor = new UnicastAccessor(aLocators);
        }
        return anAccessor;
    }

    /**
     * Register with the JobManager.
     *
     * @return the time in milliseconds to wait before the next register call,
     *         or -1 if the registration failed and we stop registering with
     *         this JobManager
     */
    private synchronized long registerWithJobManager() {
        // The registrant runs on the single executor thread, so interrupts to the calling thread
        // never reach the remote call.
        final Callable<Long> registerTask = new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return fWorkerRegistrant.register(fWorkerRegistration);
            }
        };

        final Future<Long> registration = fRegistrationExecutor.submit(registerTask);
        while (true) {
            try {
                // Interrupts are swallowed and get() is retried, so this returns only a result or
                // -1. The interrupt status is not restored.
                return registration.get();
            }
            catch (final ExecutionException ex) {
                final Throwable cause = ex.getCause();
                PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                        "Registration failed: " + cause.toString());
                // Any failure of the register call, including a RemoteException, counts as a
                // signal to stop using this JobManager.
                return -1;
            }
            catch (InterruptedException e) {
                // Keep waiting for the registration result
            }
        }
    }
}
