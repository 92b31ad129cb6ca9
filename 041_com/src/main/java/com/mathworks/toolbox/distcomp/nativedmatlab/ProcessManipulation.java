/*
 * Declares native process operations backed by the dctprocess library. The static block loads that
 * library when the class is first initialized, so if loading fails the class cannot be used.
 */
package com.mathworks.toolbox.distcomp.nativedmatlab;

public class ProcessManipulation 
{
    static 
    {
        System.loadLibrary("dctprocess");
    }
    
    public native int getParentPID();
    public native int getPID();
    public native boolean isPIDAlive( int thisPid );
    
    public static native boolean getProcessOwnerSidAsString( StringBuilder sb );
    
    public static native void setProcessGroup( int pid, int groupId );
    
    public native void sendSIGTERM();
    
    public native void sendSIGKILL();
}
