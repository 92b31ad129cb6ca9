package com.mathworks.toolbox.distcomp.control;

import java.io.Serializable;

/**
 * A remote command is an object that can be send to a remote host via the
 * CommandSender and CommandListener.
 * 
 * {@link com.mathworks.toolbox.distcomp.control.CommandSender}
 * {@link com.mathworks.toolbox.distcomp.control.CommandListener}
 */

public abstract class RemoteCommand implements Serializable
{

    private static final long serialVersionUID = 1L;

    /**
     * Informational only. Compatibility is decided by VERSION_NUM alone.
     */
    protected String VERSION_STRING = "4.3";

    // VERSION_NUM is used to determine version compatibility between client
    // and server for the purposes of remote commands. 
    // This ensures client and server use the same jars, between all
    // remote commands, not just MDCS commands
    protected int VERSION_NUM = 11;

    /**
     * Is the client compatible with the server?
     */
    public boolean checkVersion()
    {
        // Compares the VERSION_NUM carried in from the other side with the literal 11 compiled
        // into this side. Any other number returns false. Update this literal together with the
        // field.
        if (11 == this.VERSION_NUM)
            return true;
        else
            return false;
    }

    /**
     * This method returns the version String so that users who are not yet in
     * MATLAB can print the version string on the client, so this version
     * can be easily determined without having to attempt to send and error
     * first. This is especially useful for debugging purposes.
     */
    public String getVersionString() {
        return VERSION_STRING;
    }
    
    
    /**
     * This method returns the version number so that the client can
     * find out if it's compatible with the server.  The version
     * number increments frequently for command modifications (e.g.,
     * adding a feature to a command).
     */
    public int getVersionNumber() {
        return VERSION_NUM;
    }
    
}
