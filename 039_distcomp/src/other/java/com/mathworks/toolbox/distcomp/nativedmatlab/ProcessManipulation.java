package com.mathworks.toolbox.distcomp.nativedmatlab;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

/**
 * Java API to manipulate processes.
 */

public class ProcessManipulation {
    /** Load the library containing the native code */
    static {
        System.loadLibrary("dctprocess");
    }
    
    /** Native routine to set the process group ID */
    public static native void setProcessGroup(int pid, int groupID);
    
    /** Native routine to get the current process ID */
    public native int getPID();
        
	public native boolean isPIDAlive(int pid);

	/** Native routine to get the process ID for the parent process */
    public native int getParentPID();
    
	public static native boolean getProcessOwnerSidAsString(StringBuilder sb);
    
    /** Native routine to send SIGTERM from this process */
    public native void sendSIGTERM();
    
    /** Native routine to send SIGKILL from this process */
    public native void sendSIGKILL();
    
    /**
     * Mini-nuke to shutdown MATLAB.
     * This will:
     * (1) Send SIGTERM
     * (2) Wait for 40% of the duration specified
     * (3) Send SIGKILL
     * (4) Wait the same time again
     * (5) Exit JVM
     */
    public static void terminateMATLAB(String reason, long durationBeforeSIGKILLMillis) {
        // Each wait is 40% of the budget plus 1 ms. For example, 5000 gives 2001 ms, so about 4 s
        // passes before exit. Inputs 0 to 2 give 1 ms. A negative budget gives a negative sleep,
        // which throws, and the JVM then exits at once.
        long duration = (long)(durationBeforeSIGKILLMillis * 0.4) + 1L; // Just so it's not zero...
        
        ProcessManipulation pm = new ProcessManipulation();
        try {
        	PackageInfo.LOGGER.log(DistcompLevel.THREE, "Send SIGTERM : " + reason); 
			pm.sendSIGTERM();
			
			Thread.sleep(duration);
	
			PackageInfo.LOGGER.log(DistcompLevel.THREE, "Send SIGKILL");
			pm.sendSIGKILL();
			
			Thread.sleep(duration);
			PackageInfo.LOGGER.log(DistcompLevel.THREE, "Send JVM Exit");
        } catch (Throwable ignore) {
            // The JVM exits regardless.
        } finally {
            // This sits in finally so that a failed signal or an interrupted sleep still ends the
            // JVM.
            System.exit(0);
        }
    }
    
    /**
     * This only sends SIGKILL. Unlike terminateMATLAB it does not wait or call System.exit.
     */
    public static void abortMATLAB() {
        ProcessManipulation pm = new ProcessManipulation();
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Send SIGKILL");
        pm.sendSIGKILL();
    }
}
