package com.mathworks.toolbox.distcomp.nativedmatlab;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

/**
 * Manipulate the MATLAB worker session.
 */
public class ProcessManipulation {

    static {
        // Every native method here needs dctprocess; if it cannot be loaded, the class fails to
        // initialize.
        System.loadLibrary("dctprocess");
    }

    public ProcessManipulation() {
    }

    public native int getParentPID();

    public native int getPID();

    /**
     * Determine if a given PID is alive
     * 
     * @param pid to check if alive
     * 
     * @return true if the process is running, otherwise false
     */
    public native boolean isPIDAlive(int pid);
    
    /**
     * Writes the SID of the process owner in string form to the argument.
     *
     * @param userName receives the SID string
     */
    public native static boolean getProcessOwnerSidAsString(
            StringBuilder userName);

    /**
     * Sends a SIGTERM signal to the current worker process
     */
    public native void sendSIGTERM();

    /**
     * Sends a SIGKILL signal to the current worker process
     */
    public native void sendSIGKILL();
    
    /**
     * Terminate the MATLAB worker session.
     * 
     * @param logMessage
     * @param timeout
     */
    public static void terminateMATLAB(String logMessage, long timeout) {
        // Wait 40% of the timeout (plus one millisecond) after each signal
        long sleepTime = (long) ((timeout * (0.4)) + 1);
        
        // With a timeout of 1000, each sleep is 401 ms, so exit comes about 802 ms after SIGTERM
        // unless the process ends first.
        ProcessManipulation pm = new ProcessManipulation();
        // Whatever is thrown, including an interrupt during a sleep, the finally block still calls
        // System.exit.
        try {
            PackageInfo.LOGGER.log(DistcompLevel.THREE, "Send SIGTERM : " + logMessage);
            pm.sendSIGTERM();

            // Gives the worker time to stop on SIGTERM before SIGKILL forces it.
            Thread.sleep(sleepTime);

            PackageInfo.LOGGER.log(DistcompLevel.THREE, "Send SIGKILL");
            pm.sendSIGKILL();
            
            Thread.sleep(sleepTime);
 
            PackageInfo.LOGGER.log(DistcompLevel.THREE, "Send JVM Exit");
        } catch (Throwable t) {
            //do nothing
        } finally {
            // In the unlikely event this JVM shutdown hasn't completed we'll skip to the JVM Exit call.
            System.exit(0);
        }
    }
    
    /**
     * Abort the MATLAB worker session.
     */
    public static void abortMATLAB() {
        
    	// Unlike terminateMATLAB, this sends SIGKILL only, with no SIGTERM, wait or System.exit.
    	ProcessManipulation pm = new ProcessManipulation();

        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Send SIGKILL");
        pm.sendSIGKILL();
    }
}
