package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.Version;

import java.io.Serializable;

/**
 * Base class for a remote command, carrying the version of the sender.
 */
public abstract class RemoteCommand implements Serializable  {
    private static final long serialVersionUID = 1;
    
    protected static final String VERSION_STRING = Version.VERSION_STRING;
    /**
     * Must change together with the literal in checkVersion.
     */
    protected static final int VERSION_NUM = 24;
        
    /**
     * Checks the version of this remote command.
     * @return false if version mismatch occurs. 
     **/
    public boolean checkVersion() {
        // Compares the constant with the literal 24. If only one of them changes, this returns
        // false.
        return VERSION_NUM == 24;
    }
    /**
     * @return the version string of the MDCS which will be sent along
     *         with any command messages
     */
    public String getVersionString() {
        return VERSION_STRING;
    }
    /**
     * @return the version number of the MDCS which will be sent along
     *         with any command messages
     */
    public int getVersionNumber() {
        return VERSION_NUM;
    }
}
