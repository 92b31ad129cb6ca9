package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.Version;

import java.io.Serializable;

/**
 * This abstract class is the superclass of all the remote commands in the
 * com.mathworks.toolbox.distcomp.control package.  MDCSCommand commands need to extend this class so that the server side can
 * match the commands from client side.  The class created from extending
 * this class is sent from the client side to the server side to run.
 */
public abstract class RemoteCommand implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * These fields are per instance and serialized with the command, so the receiving side sees
     * the sender's values.
     */
    protected String VERSION_STRING = Version.VERSION_STRING;
    protected int VERSION_NUM = 14;

    /**
     * check that the correct version is being used.
     *
     * @return true is good, false is bad.
     *
     */
    public boolean checkVersion() {
        // Compares the sender's serialized VERSION_NUM with this build's literal; the field
        // initializer and this literal must change together.
        return 14 == VERSION_NUM;
    }

    /**
     * @return the string version information
     */
    public String getVersionString() {
        return VERSION_STRING;
    }

    /**
     * @return the version number
     */
    public int getVersionNumber() {
        return VERSION_NUM;
    }

}
