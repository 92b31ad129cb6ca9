package com.mathworks.toolbox.parallel.mapreduce.sparkdriver;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;

import java.io.Serializable;

/**
 * This message gets sent from the MATLAB driver to the Java driver so that the
 * Java driver knows how to communicate back to the MATLAB driver.
 */
public final class SparkIntegDriverStartupInfo implements Serializable {

    /**
     * Both drivers must agree on this value for the message to deserialize, so change it only
     * together with an incompatible change to the fields.
     */
    private static final long serialVersionUID = 1L;

    /** Connection information for to establish a network connection with shared session */
    private ServerSocketConnectInfo fConnectInfo = null;

    /** The instance identifier of the MATLAB driver to communicate back to */
    private PeerInstance fDriverPeerInstance = null;

    /** Command to launch worker JVMs with */
    private String fMatlabroot = null;

    /** The pid of the MATLAB driver process */
    private int fParentPid = 0;

    /** Log file for workers */
    private String fLogFile = null;
    
    /** Log level for workers  */
    private int fLogLevel = 0;

    
    public ServerSocketConnectInfo getConnectInfo() {
        return fConnectInfo;
    }

    public void setConnectInfo(final ServerSocketConnectInfo connectInfo) {
        fConnectInfo = connectInfo;
    }

    /**
     * Fluent setter: it mutates this instance and returns it, so calls can be chained while the
     * message is built; nothing is copied.
     */
    public SparkIntegDriverStartupInfo withConnectInfo(final ServerSocketConnectInfo connectInfo) {
        setConnectInfo(connectInfo);
        return this;
    }

    public PeerInstance getDriverPeerInstance() {
        return fDriverPeerInstance;
    }

    public void setDriverPeerInstance(final PeerInstance driverPeerInstance) {
        fDriverPeerInstance = driverPeerInstance;
    }

    public SparkIntegDriverStartupInfo withDriverPeerInstance(final PeerInstance driverPeerInstance) {
        setDriverPeerInstance(driverPeerInstance);
        return this;
    }

    public String getMatlabroot() {
        return fMatlabroot;
    }
    
    public void setMatlabroot(final String matlabroot) {
        fMatlabroot = matlabroot;
    }
    
    public SparkIntegDriverStartupInfo withMatlabroot(final String matlabroot) {
        setMatlabroot(matlabroot);
        return this;
    }
    
    /**
     * Returns 0 if the pid was never set.
     */
    public int getParentPid() {
        return fParentPid;
    }
    
    public void setParentPid(final int parentPid) {
        fParentPid = parentPid;
    }
    
    public SparkIntegDriverStartupInfo withParentPid(final int parentPid) {
        setParentPid(parentPid);
        return this;
    }

    public String getLogFile() {
        return fLogFile;
    }
    
    public void setLogFile(final String logFile) {
        fLogFile = logFile;
    }
    
    public SparkIntegDriverStartupInfo withLogFile(final String logFile) {
        setLogFile(logFile);
        return this;
    }

    /**
     * Returns 0 if the level was never set.
     */
    public int getLogLevel() {
        return fLogLevel;
    }

    public void setLogLevel(final int logLevel) {
        fLogLevel = logLevel;
    }
    
    public SparkIntegDriverStartupInfo withLogLevel(final int logLevel) {
        setLogLevel(logLevel);
        return this;
    }
    
    @Override
    public String toString() {
        // The matlabroot and log file are wrapped in single quotes, so an unset value prints as
        // 'null'.
        return "SparkIntegDriverStartupInfo{" +
                "fConnectInfo=" + fConnectInfo +
                ", fDriverPeerInstance=" + fDriverPeerInstance +
                ", fMatlabroot='" + fMatlabroot + '\'' +
                ", fParentPid=" + fParentPid +
                ", fLogFile='" + fLogFile + '\'' +
                ", fLogLevel=" + fLogLevel +
                '}';
    }
}
