/*
 * Watches an ancestor process and calls sendSIGKILL once it is no longer alive; the log messages
 * describe this as killing the JVM. Each constructor sets up a daemon task that checks the process
 * ID once per second, starting one second after setup. Without an explicit ID the parent process
 * ID is used, and nothing is scheduled if that ID is not positive. The activation constructor also
 * exports the object for RMI before starting the watch.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.nativedmatlab.ProcessManipulation;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.sun.jini.start.LifeCycle;

import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.activation.Activatable;
import java.rmi.activation.ActivationID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of the dmatlab exe watchdog.
 * It kills the jvm if the parent process (from which the jvm was
 * spawned) is no longer running. This stops spurious jvms being around
 */
public class ParentWatchdog implements Remote {

    Remote fStub;
    private ProcessManipulation fNative = new ProcessManipulation();
    private int fAncestorPID;

    public ParentWatchdog() {
        initWatchdog();
    }

    public ParentWatchdog(int ancestor) {
        initWatchdog(ancestor);
    }
    
    public ParentWatchdog(String[] arr, LifeCycle lc) {
        initWatchdog();
    }

    public ParentWatchdog(ActivationID id, MarshalledObject data) throws RemoteException {
        // The export port comes from a system property. When the property is unset,
        // Integer.getInteger returns the default 0, which lets RMI pick any free port.
        this.fStub = Activatable.exportObject(this, id, Integer.getInteger("com.mathworks.toolbox.distcomp.watchdogExportPort", 0));
        initWatchdog();
    }

    private void initWatchdog() {
        int pid = fNative.getParentPID();
        // A non-positive parent ID cannot be watched, so the watchdog logs and stays inactive.
        if (pid <= 0) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Unable to get parent pid. getParentPID returned : " + pid);
            return;
        }
        
        initWatchdog(pid);
    }
    
    private void initWatchdog(int pid) {
        
        fAncestorPID = pid;
        
        // The pool is not kept or shut down. Its daemon threads do not keep the JVM running on
        // their own.
        Executors.newScheduledThreadPool(1, NamedThreadFactory.createDaemonThreadFactory("ParentWatchdog-", Log.LOGGER)).scheduleAtFixedRate(new Runnable() {
            public void run() {
                if (!fNative.isPIDAlive(fAncestorPID)) {
                    PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Watchdog about to kill JVM as pid: " + fAncestorPID + " is no longer alive");
                    fNative.sendSIGKILL();
                }
            } 
        },1, 1, TimeUnit.SECONDS );
        
        PackageInfo.LOGGER.log(DistcompLevel.TWO, "Watchdog will kill JVM ("+fNative.getPID()+") when pid: " + fAncestorPID + " is no longer alive");
    }
}
