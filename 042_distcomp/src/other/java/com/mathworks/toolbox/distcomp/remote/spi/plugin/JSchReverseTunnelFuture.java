package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import static com.mathworks.toolbox.distcomp.remote.Logger.LOGGER;

import com.jcraft.jsch.JSchException;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.ReverseTunnelCommand;
import com.mathworks.toolbox.distcomp.remote.TunnelFuture;
import com.mathworks.toolbox.distcomp.remote.spi.LeaseMonitor;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * Future representation of a tunnel created using JSch
 */
public final class JSchReverseTunnelFuture implements TunnelFuture, Runnable {
       
    private final Lock fLock = new ReentrantLock();
    
    private final Condition fCompleted = fLock.newCondition();
    
    private boolean fHasCompleted = false;
    
    private boolean fHasBeenCancelled = false;
    
    private FulfillmentException fCauseOfProblem = null;
    
    private final String fLogIDString;
    
    private final ReverseTunnelCommand fCommand;
    
    private final LeaseMonitor<JSchLeasableSession> fSessionMonitor;
    
    private final int fLocalPort;
    
    /**
     * Static factory method to allow the creation of the future. Attempts to create 
     * a session for the tunnel then starts up the tunnel using this. Will return a 
     * JSchReverseTunnelFuture representing the tunnel if everything has been enabled in 
     * a non-blocking way. Will throw an exception if anything goes wrong when attempting 
     * to create the tunnel. 
     * @throws DispatchException 
     */
    static JSchReverseTunnelFuture createJSchReverseTunnelFuture(final ReverseTunnelCommand theReverseTunnelCommand, final String aBaseIDString, final ParameterMap theProperties) throws DispatchException {
        // For example, base "job1" gives "job1 <command text>:", which is used as both the log
        // prefix and the thread name.
        final String logIDString = aBaseIDString + " " + theReverseTunnelCommand + ":";
        boolean startedThread = false;
        LeaseMonitor<JSchLeasableSession> leaseMonitor = null;
        try {
            leaseMonitor = JSchSessionLeaseSource.createForTunnelFuture(aBaseIDString, theProperties);
            final JSchReverseTunnelFuture theReverseTunnelFuture = new JSchReverseTunnelFuture(theReverseTunnelCommand, leaseMonitor, theProperties, logIDString);
            startThread(theReverseTunnelFuture, logIDString);
            startedThread = true;
            LOGGER.fine(logIDString + ": started");
            return theReverseTunnelFuture;
        } finally {
            // If the monitor was created but construction or thread start threw, the session is
            // disconnected here and the exception still propagates. Once the thread has started,
            // run() owns the disconnect.
            if(!startedThread && leaseMonitor != null) {
                leaseMonitor.disconnectWithNoRelease();
            }
        }
        
    }
    
    private JSchReverseTunnelFuture(final ReverseTunnelCommand theReverseTunnelCommand, final LeaseMonitor<JSchLeasableSession> theSessionMonitor, final ParameterMap theProperties, final String aLogIDString) throws ProtocolDispatchException {
           
        fCommand = theReverseTunnelCommand;
        fSessionMonitor = theSessionMonitor;
        fLogIDString = aLogIDString;
        
        fLocalPort = fCommand.getLocalHostPort();
        final String localBindMachineName = fCommand.getLocalHostBindAddress();
        final String remoteBindMachineName = fCommand.getRemoteHostBindAddress();
        final int remotePort = fCommand.getRemoteHostPort();
                
        LOGGER.fine(fLogIDString + ": about to set port forwarding");
        try {
            // The remote side listens on remoteBindMachineName:remotePort and forwards connections
            // to localBindMachineName:fLocalPort. A failure here becomes a
            // CreateTunnelSessionException.
            fSessionMonitor.getLeasedConnection().getSession().setPortForwardingR(remoteBindMachineName, remotePort, localBindMachineName, fLocalPort);
        } catch (JSchException aJSchException) {    
            throw new CreateTunnelSessionException(aLogIDString, aJSchException);
        }
        LOGGER.fine(fLogIDString + ": connected");      
    }
    
    private static void startThread(final JSchReverseTunnelFuture aRunnable, final String aThreadName) {
        new Thread(aRunnable, aThreadName).start();
        LOGGER.finest(aThreadName + ": thread started");
    }
    
    // METHODS IMPLEMENTED DUE TO INTERFACE
    @Override
    public void cancel() {
        // This only sets the flag. The run thread notices it within about 100 ms, closes the
        // tunnel and only then marks completion, which is what releases awaitEnd.
        fLock.lock();
        try {
            fHasBeenCancelled = true;
            fCompleted.signalAll();
            LOGGER.fine(fLogIDString + ": cancelled");
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public boolean isRunning() {
        fLock.lock();
        try {
            return !fHasCompleted;
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public void awaitEnd() throws InterruptedException, FulfillmentException {
        fLock.lockInterruptibly();
        try {
            // Waits until run() has finished all of its cleanup steps.
            while (!fHasCompleted) {
                LOGGER.finest(fLogIDString + ": awaitEnd await started");
                fCompleted.await();
                LOGGER.finest(fLogIDString + ": awaitEnd await done");
            }
            
            if(fCauseOfProblem != null) {
                throw fCauseOfProblem;
            } 
            
        } catch(RuntimeException aProblem) {
            // A RuntimeException raised here is recorded as the cause rather than thrown.
            handleException(aProblem);
        } finally {
            fLock.unlock();
        }
        
        
    }
    
    /*
     * Implementation of run method. 
     */
    @Override
    public void run() {
        // Order: maintain, remove the forwarding, disconnect the session, then signal completion.
        // The nested finally blocks make sure completion is signalled even if an earlier step
        // throws.
        try {
           
            try {
                // If cancelled before the thread ran, waiting is skipped, but the tunnel is still
                // closed.
                if(!hasBeenCancelled()) {
                    // Blocking until the future is cancelled or the session closes
                    maintainTunnel();
                }
               
            } finally {
                // Closing of the tunnel
                closeTunnel();
            }

        } finally {
            try {
                // Disconnecting from the machine
                fSessionMonitor.disconnectWithNoRelease();
            } finally {
                fLock.lock();
                try {
                    fHasCompleted = true; 
                    fCompleted.signalAll();
                }finally {
                    fLock.unlock();
                }
            }
        }      
    }
    
    /**
     * A private method that is responsible for telling the underlying session to shutdown the port forwarding. 
     * Any exception thrown while doing so is recorded as the cause of problem.
     */
    private void closeTunnel() {
        try {
            // The forwarding is removed by port while the session is still connected, before run()
            // disconnects it.
            fSessionMonitor.getLeasedConnection().getSession().delPortForwardingR(fCommand.getRemoteHostPort());
        } catch (JSchException aJSchException) {
            handleException(aJSchException);
        }
    }
    
    /**
     * Thread safe method that returns a boolean which indicates whether or not this future has been cancelled
     * @return
     */
    private boolean hasBeenCancelled() {
        fLock.lock();
        try {
            return fHasBeenCancelled;
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * The method that will maintain the tunnel until the future is cancelled or the session disconnects
     */
    private void maintainTunnel() {
        LOGGER.finest(fLogIDString + ": maintain started");
        try {
            // Polls every 100 ms. It ends on cancellation, on loss of the session, or on
            // interruption.
            while(!hasBeenCancelled() && fSessionMonitor.isConnected()) {
                Thread.sleep(100);
            }
            LOGGER.finest(fLogIDString + ": maintain complete");
        } catch (InterruptedException anInterruptedException) {
            LOGGER.fine(fLogIDString + ": maintain interrupted");
        }
    }
    
    /**
     * Logs the given problem and records it, wrapped in a fulfillment exception,
     * as the cause that awaitEnd will throw.
     * @param aProblem
     */
    private void handleException(final Exception aProblem) {
        LOGGER.log(Level.WARNING, fLogIDString + ": ", aProblem);
        fLock.lock();
        try {
            // Unlike the helper, every problem is wrapped, including fulfillment exceptions; the
            // last call wins.
            fCauseOfProblem = new RunTunnelFutureException(fLogIDString, aProblem);
        } finally {
            fLock.unlock();
        }
    }
}
