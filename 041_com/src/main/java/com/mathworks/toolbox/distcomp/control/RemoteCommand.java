package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.Version;

import java.io.Serializable;

/**
 * RemoteCommand is the base class for remote commands.
 *
 */
public abstract class RemoteCommand implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * These are static, so they are not part of the serialized form. Each JVM fills them from its
     * own Version class.
     */
    protected static final String VERSION_STRING = Version.VERSION_STRING;
    protected static final int VERSION_NUM = Version.VERSION_NUM;

    /**
     * checkVersion compares the command's version number with the local one.
     *
     * @return <code>true</code> if versions match and <code>false</code>
     *         otherwise.
     */
    public boolean checkVersion() {
        return Version.VERSION_NUM == VERSION_NUM;
    }

    /**
     * getVersionString returns a human readable version number.
     *
     * @return String representing the version number.
     */
    public String getVersionString() {
        return VERSION_STRING;
    }

    /**
     * @return Version number
     */
    public int getVersionNumber() {
        return VERSION_NUM;
    }
}
