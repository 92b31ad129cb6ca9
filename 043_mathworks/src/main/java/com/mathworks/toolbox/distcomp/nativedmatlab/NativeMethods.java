/*
 * Wraps routines of the nativedmatlab library, loaded once when the class initializes, and adds
 * terminateMATLAB, which sends SIGTERM, then SIGKILL, then always exits the JVM.
 */
package com.mathworks.toolbox.distcomp.nativedmatlab;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

public class NativeMethods {
    static {
        // A load failure makes class initialization fail, so nothing in this class is usable.
        System.loadLibrary("nativedmatlab"); //$NON-NLS-1$
    }
    public native void serviceIqm();
    public native void mnParser();
    public native String getenv(String name);
    public native int addFeatures(String [] features);
    public native void clearFeatures();
    public native void sendSIGTERM();
    public native void sendSIGKILL();
    public native void printOutput(String message);
    public native void printError(String message);
    public static native boolean testForFeature(String featureName);
    public static native int getNumberOfPhysicalCores();

    /*
     *  sends SIGTERM, waits, sends SIGKILL, waits and then exits the JVM
     */
    public static void terminateMATLAB( final String reason, final long waitTime ) {
        // For waitTime 1000 this is 400, so each sleep lasts 401 ms and exit follows about 802 ms
        // later; the extra millisecond keeps sleeps nonzero when waitTime is 0.
        final long thirdWaitTime = (long) ( 0.4 * waitTime );
        final long sleepTime = thirdWaitTime + 1;
        
        // An instance is needed because the signal methods are instance natives.
        final NativeMethods me = new NativeMethods();
        try {
            PackageInfo.LOGGER.log( DistcompLevel.THREE, "Send SIGTERM : " + reason );
            
            me.sendSIGTERM();
            Thread.sleep( sleepTime );

            PackageInfo.LOGGER.log( DistcompLevel.THREE, "Send SIGKILL" );

            me.sendSIGKILL();
            Thread.sleep( sleepTime );

            PackageInfo.LOGGER.log( DistcompLevel.THREE, "Send JVM Exit" );
            
        } catch ( final Throwable t ) {
            // nothing
            
        } finally {
            
            // always exit the JVM
            System.exit( 0 );
        }
    }
    public void startIqm() {
        serviceIqm();
    }
    public void parser() {
        mnParser();
    }
}
