package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.jobmanager.WorkerRegistration;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.test.TwoWayCommTester;
import com.mathworks.toolbox.distcomp.util.JiniAccessor;
import com.mathworks.toolbox.distcomp.util.MulticastAccessor;
import com.mathworks.toolbox.distcomp.util.UnicastAccessor;

import java.rmi.RemoteException;

import net.jini.core.discovery.LookupLocator;

/**
 * 
 * Tries to find and register itself with a job manager. Repeats attempts
 * periodically to renew the registration with the job manager. The registration
 * fails when this registrant does not seem to be alive in the job manager's
 * mind.
 *
 */
public class RegistrationMaintainer implements Runnable {

    private final WorkerRegistrant      fWorkerRegistrant;
    private final JobManagerProxySaver  fProxySaver;
    private final long                  fLookupServiceQueryIntervalMillis;
    private final String                fJobManagerName;
    private final JiniAccessor              fAccessor;
    private WorkerRegistration          fWorkerRegistration;
    /**
     * Both flags are read and written only while holding this object's monitor.
     */
    private boolean                     fPauseRegistration = false;
    private boolean                     fTerminate = false;
    private Thread                      fRegistrationThread;

    /**
     * The controlling class must implement this method which is used by the
     * registration maintainer to register itself for work with the job manager.
     * 
     * The return type is an interval in milliseconds to invoke the registration
     * again. A value that is not positive indicates that the registration with
     * the job manager has failed. An attempt to re-register with the job
     * manager is then performed.
     *
     */
    public interface WorkerRegistrant {
        
        public long register(WorkerRegistration workerRegistration)
                             throws RemoteException;
    }
    
    /**
     * 
     * The controlling class must implement this interface which is used by the
     * registration maintainer to indicate that a job manager has been found.
     * It should afterwards return true to indicate a successful hand over.
     * The maintainer reads the registration out of the proxy before the hand
     * over, and if both succeed, the registration procedure continues.
     *
     */
    public interface JobManagerProxySaver {

        public boolean saveJobManagerProxy(JobManagerProxy proxy);
        
    }

    public RegistrationMaintainer(WorkerRegistrant workerRegistrant,
                                  JobManagerProxySaver proxySaver,
                                  String jobManagerName,
                                  long lookupServiceQueryIntervalMillis,
                                  JiniAccessor accessor,
                                  JobManagerProxy immediatelyAvailableProxy)
                                  throws DistcompException {

        fWorkerRegistrant = workerRegistrant;
        fProxySaver = proxySaver;
        fJobManagerName = jobManagerName;
        fLookupServiceQueryIntervalMillis = lookupServiceQueryIntervalMillis;
        fAccessor = accessor;
        // Tries the given proxy first. If it is null or the contact fails, fWorkerRegistration
        // stays null and run starts by searching.
        contactJobManager(immediatelyAvailableProxy);
    }

    
    public RegistrationMaintainer(WorkerRegistrant workerRegistrant,
                                  JobManagerProxySaver proxySaver,
                                  String jobManagerName,
                                  long lookupServiceQueryIntervalMillis,
                                  LookupLocator[] lookupHosts,
                                  JobManagerProxy immediatelyAvailableProxy)
            throws DistcompException {
        this(workerRegistrant, proxySaver, jobManagerName, 
             lookupServiceQueryIntervalMillis, 
             createAccessor(lookupHosts), immediatelyAvailableProxy);
    }

    public void start() {

        fRegistrationThread = new Thread(this);
        fRegistrationThread.start();
    }

    public void join() throws InterruptedException {

        fRegistrationThread.join();
    }

    /**
     * Alternates between finding a job manager and renewing the registration with it. Returns only
     * once fTerminate is seen.
     */
    public void run() {

        while (true) {
            if (fWorkerRegistration == null) {
                findJobManager();
            }
            maintainRegistrationWithJobManager();
            synchronized (this) {
                if (fTerminate) {
                    return;
                }
            }
        }
    }

    synchronized void pauseRegistration() {
        fPauseRegistration = true;
    }
    
    synchronized void resumeRegistration() {
        fPauseRegistration = false;
        // Wakes the maintainer from wait(0), which otherwise blocks for as long as registration is
        // paused.
        notify();
    }
    
    synchronized void terminate() {
        fTerminate = true;
        notify();
    }
    
    /**
     * Polls the accessor until some job manager is accepted or terminate is called. Rounds are
     * fLookupServiceQueryIntervalMillis apart, and notify cuts the wait short.
     */
    private void findJobManager() {
        
        while (true) {
            // Attempt to access a job manager. If we find one, it is handed
            // to the proxy saver.
            Object[] proxies = fAccessor.getJobManagers(fJobManagerName);
            for (Object proxyObj : proxies) {
                if (contactJobManager((JobManagerProxy)proxyObj)) {
                    return; // Job manager found.
                }
            }

            synchronized (this) {
                if (fTerminate) {
                    return;
                }
                
                try {
                    wait(fLookupServiceQueryIntervalMillis);
                } catch (InterruptedException e) {
                    // Ignore.
                }
            }
        }
    }

    /**
     * A proxy is accepted only if two-way communication works, it returns a non-null registration
     * and the saver takes it. Any throwable counts as failure, and the registration is stored only
     * after a successful hand over.
     */
    private boolean contactJobManager(JobManagerProxy proxy) {
        if ((proxy == null) || (!TwoWayCommTester.testTwoWayBasicCommunication(proxy))) {
            return false;
        }

        try {
            WorkerRegistration registration = proxy.getWorkerRegistration();
            if (registration != null) {
                if (fProxySaver.saveJobManagerProxy(proxy)) {
                    fWorkerRegistration = registration;
                    return true;
                }
            }
        } catch (Throwable t) {
            // Ignore
        }
        return false;
    }

    private void maintainRegistrationWithJobManager() {
        
        while (true) {
            
            synchronized (this) {
                if (fTerminate) {
                    return;
                }
                
                // If registration is paused, wait until we are notified.
                long renewalInterval = 0;
                // While paused the interval stays 0, so wait(0) blocks until resumeRegistration or
                // terminate calls notify.
                if (!fPauseRegistration) {
                    renewalInterval = registerWithJobManager();
                    // A non-positive interval, including the -1 from a failed call, drops the
                    // registration so run searches for a job manager again.
                    if (renewalInterval <= 0) {
                        fWorkerRegistration = null;
                        return;
                    }
                }
                
                try {
                    wait(renewalInterval);
                } catch (InterruptedException e) {
                    // Ignore.
                }
            }
        }
    }
    
    private static JiniAccessor createAccessor(final LookupLocator[] lookupHosts) 
            throws DistcompException {
        
        JiniAccessor accessor;
        // Unicast lookup when hosts are given; multicast discovery when the array is null or
        // empty.
        if ((lookupHosts != null) && (lookupHosts.length > 0)) {
            accessor = new UnicastAccessor(lookupHosts);
        } else {
            accessor = new MulticastAccessor();
        }
        return accessor;
    }

    /**
     * 
     * Registers with the job manager on a separate thread and waits for that
     * call to finish.
     * 
     * @return The interval until the next registration, or -1 if the
     *     registration call failed.
     */
    private synchronized long registerWithJobManager() {
        
        CallToRegister callToRegister = new CallToRegister();
        callToRegister.start();
        
        // Wait until that registration attempt has finished.
        while (true) {
            try {
                callToRegister.join();
                break;
            } catch (InterruptedException e) {
                // Interrupts are swallowed, so this always waits for the registration call to
                // finish.
                continue; // Keep trying to join the thread.
            }
        }
        
        return callToRegister.getRenewalInterval();
    }
    
    private class CallToRegister implements Runnable {
        
        /**
         * Stays -1 if register throws, which the maintainer treats as a failed registration.
         */
        private long iRenewalInterval = -1;
        private Thread iCallThread;
        
        public void start() {
            
            iCallThread = new Thread(this);
            iCallThread.start();
        }
        
        public void run() {
            
            try {
                // Thread start and join order this read of fWorkerRegistration and the write of
                // the result with the maintainer thread.
                iRenewalInterval = fWorkerRegistrant.register(fWorkerRegistration);
            } catch (RemoteException e) {
                // Log that registration failed.
                PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                        "Registration failed: " + e.toString());
            }
        }
        
        long getRenewalInterval() {
            return iRenewalInterval;
        }
        
        public void join() throws InterruptedException {
            
            iCallThread.join();
        }
    }
}
