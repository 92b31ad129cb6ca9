/*
 * Sends a heartbeat for a cluster to the cloud console client once a minute on a scheduled
 * executor, starting immediately. Each call to startHeartbeatingForCluster schedules its own
 * repeating Heartbeater that holds the cluster id and token, so several clusters can share one
 * executor. A WebServiceException from a send is logged inside the task and does not end the
 * schedule.
 */
package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

import com.mathworks.toolbox.distcomp.wsclients.Log;
import com.mathworks.toolbox.distcomp.wsclients.WebServiceException;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for heartbeating with MathWorks Cloud Center for clusters.
 */
public class CloudCenterHeartbeater {
    
    private final MJSCloudConsoleClient fClient;
    
    private final ScheduledExecutorService fExecutor;
    
    public CloudCenterHeartbeater(final MJSCloudConsoleClient pClient) {
        // A single daemon thread, named after this class, runs every scheduled heartbeat, so
        // heartbeats for several clusters run one after another and this thread does not keep the
        // JVM alive.
        fExecutor =
            Executors.newScheduledThreadPool(1, NamedThreadFactory.createDaemonThreadFactory(
                getClass().getSimpleName() + " fExecutor-", Log.LOGGER)); //$NON-NLS-1$
        fClient = pClient;
    }
    
    /**
     * Lets the caller supply the executor, for example one shared with other scheduled work.
     */
    public CloudCenterHeartbeater(final ScheduledExecutorService pExecutor,
                                  final MJSCloudConsoleClient pClient) {
        fExecutor = pExecutor;
        fClient = pClient;
    }
    
    public void startHeartbeatingForCluster(final String pClusterId, final String pMathWorksToken) {
        final long initialDelayMinutes = 0;
        final long periodMinutes = 1;
        final TimeUnit unitMinutes = TimeUnit.MINUTES;
        
        // With a zero delay and a one-minute period, the first heartbeat is sent at once and the
        // next ones at about 1, 2 and 3 minutes; if a run overruns, later runs start late but
        // never overlap.
        this.fExecutor.scheduleAtFixedRate(new Heartbeater(this.fClient, pClusterId, pMathWorksToken),
            initialDelayMinutes, periodMinutes, unitMinutes);
    }
    
    private static class Heartbeater implements Runnable {
        
        private final MJSCloudConsoleClient fClient;
        
        private final String fClusterId;
        
        private final String fMathWorksToken;
        
        
        public Heartbeater(final MJSCloudConsoleClient pClient, final String pClusterId,
                           final String pMathWorksToken) {
            fClient = pClient;
            fClusterId = pClusterId;
            fMathWorksToken = pMathWorksToken;
        }
        
        public void run() {
            try {
                Log.LOGGER.log(DistcompLevel.SIX,
                    "Sending heartbeat to cloud center for cluster with id: " + fClusterId); //$NON-NLS-1$
                this.fClient.heartbeatCluster(this.fClusterId, this.fMathWorksToken);
                Log.LOGGER.log(DistcompLevel.SIX,
                    "Heartbeat sent to cloud center for cluster with id: " + fClusterId); //$NON-NLS-1$
            } catch (final WebServiceException e) {
                // Catching the exception here matters because an exception escaping run would
                // cancel every later run of this scheduled task; the next minute simply tries
                // again.
                Log.LOGGER.log(DistcompLevel.ONE,
                    "Heartbeat with cloud center failed for cluster with id: " + fClusterId); //$NON-NLS-1$
            }
        }
    }
}
