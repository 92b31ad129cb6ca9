package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.nativedmatlab.ProcessManipulation;
import com.sun.jini.start.LifeCycle;

import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.activation.Activatable;
import java.rmi.activation.ActivationID;

/**
 * The ParentWatchdog kills the current JVM once its parent process is no
 * longer alive, so that orphaned processes do not keep holding resources.
 */
public class ParentWatchdog implements Runnable, Remote {
    ProcessManipulation fNative  = new ProcessManipulation();
    Thread          fThread;
    int             fParentPID;
    Remote          fStub;
    
    /**
     * Convenience constructor
     */
    public ParentWatchdog() {
        initWatchdog();
    }
    
    /**
     * Convenience constructor
     *
     * @param args      ignored
     * @param lc        ignored
     */
    public ParentWatchdog(String[] args, LifeCycle lc) {
        initWatchdog();
    }

    /**
     * Constructor called by activation framework
     *
     * @param activationID  activation identifier used to export this object
     * @param data          ignored
     */
    public ParentWatchdog(final ActivationID activationID,
                          final MarshalledObject data)
        throws RemoteException {
        // The port comes from the system property, defaulting to 0. The object is exported before
        // initWatchdog starts the thread.
        fStub = Activatable.exportObject(this, activationID, Integer.getInteger( "com.mathworks.toolbox.distcomp.watchdogExportPort", 
                                                                                   0 ) ); // 0 means use anonymous port
        initWatchdog();
    }

    /**
     * Initialization code shared by all constructors: starts the watchdog
     * thread if the parent pid could be determined.
     */
    protected void initWatchdog() {
        fParentPID    = fNative.getParentPID();

        // A non-positive pid means the parent is unknown. No thread is started, so this JVM is
        // never killed by the watchdog.
        if(fParentPID <= 0) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Unable to get parent pid. getParentPID returned : "+fParentPID);
            return;
        }
        
        
        fThread  = new Thread(this,"ParentWatchdog");
        // Daemon, so this thread never keeps the JVM alive by itself.
        fThread.setDaemon(true);
        fThread.start();
        PackageInfo.LOGGER.log(DistcompLevel.TWO, "Watchdog will kill JVM ("+fNative.getPID()+") when pid: "+fParentPID+" is no longer alive");
    }
    
    /**
     * Watchdog loop: checks every second whether the parent is alive.
     */
    public void run() {
        // The loop never exits. Once the parent is gone, SIGKILL ends the JVM without running
        // shutdown hooks.
        while(true) {
            try {
                Thread.sleep(1000);
                if(!fNative.isPIDAlive(fParentPID)) {
                    PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Watchdog about to kill JVM as pid: "+fParentPID+" is no longer alive");
                    fNative.sendSIGKILL();
                }
            }catch(Throwable t) {
                //ignore
            }
        }
    }
}
