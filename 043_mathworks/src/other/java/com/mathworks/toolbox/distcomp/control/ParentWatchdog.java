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
 * ParentWatchdog installs a thread that watches the parent process and exits the VM 
 * when the parent goes away.
 */
public class ParentWatchdog implements Runnable, Remote {

    ProcessManipulation fNative = new ProcessManipulation();
    int fParentPID;
    Thread fThread;
    Remote fStub;

    /**
     * Construct the ParentWatchdog with all dependencies satisfied. 
     */
    public ParentWatchdog() {
        initWatchdog();
    }

    /**
     * ParentWatchdog constructor for use with the service starter
     */
    public ParentWatchdog(String[] args, LifeCycle lifeCycle) {
        initWatchdog();
    }

    /**
     * ParentWatchdog constructor for use with rmid activation system
     */
    public ParentWatchdog(ActivationID id, MarshalledObject data)
            throws RemoteException {

        // Exports on the port named by the watchdogExportPort system property. The default 0 lets
        // RMI choose an anonymous port.
        fStub = Activatable.exportObject(this, id, 
                                         Integer.getInteger("com.mathworks.toolbox.distcomp.watchdogExportPort",0));
        initWatchdog();
    }

    protected void initWatchdog() {
        fParentPID = fNative.getParentPID();
        // A pid of zero or below means the parent is unknown. No thread is started then, so the
        // watchdog never ends this JVM.
        if (fParentPID <= 0) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Unable to "
                    + "get parent pid. getParentPID returned : " + fParentPID);
            return;
        }

        fThread = new Thread(this);
        // Daemon, so the watchdog thread by itself does not keep the JVM running.
        fThread.setDaemon(true);
        fThread.start();
        PackageInfo.LOGGER.log(DistcompLevel.TWO, "Watchdog will kill JVM (" + 
                fNative.getPID() + 
                ") when pid: " + fParentPID + " is no longer alive");
    }

    public void run() {
        while (true) {
            // Every Throwable, interrupts included, is swallowed so polling never stops.
            try {
                // Polls once a second, so the JVM exits up to about a second after the parent
                // dies.
                Thread.sleep(1000);
                if (!fNative.isPIDAlive(fParentPID)) {
                    PackageInfo.LOGGER.log(DistcompLevel.ZERO, 
                            "Watchdog about to kill JVM as pid: "+fParentPID+" is no longer alive");
                    System.exit(0);
                }
            } catch (Throwable t) {
                // Keep watching whatever happens
            }
        }
    }
}
