/*
 * Holds the start flag, remote host and service name of one start/stop command and turns them into
 * user-facing texts. The three dispatch methods choose the start or stop variant of each
 * description from the flag, which the config parser sets after construction. Subclasses provide
 * the six concrete texts.
 */
package com.mathworks.toolbox.distcomp.control;

import java.io.Serializable;

/**
 * Info class for ControlStartStopProcess.
 * 
 * Which description method is used is based on the value of the fIsStarting flag.
 */
public abstract class ControlStartStopProcessInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean fIsStarting;
    private String fRemoteHostname;
    private String fServiceName;
    /**
     * Until the parser sets them, the flag is false, so stop texts are used, and the host and
     * service name are empty strings.
     */
    public ControlStartStopProcessInfo() {
        fIsStarting = false;
        fRemoteHostname = "";
        fServiceName = "";
    }
    
    public void setIsStarting(boolean isStarting) {
        fIsStarting = isStarting;
    }
    public boolean getIsStarting() {
        return fIsStarting;
    }
    
    public void setRemoteHostname(String remoteHostname) {
        fRemoteHostname = remoteHostname;
    }
    public String getRemoteHostname() {
        return fRemoteHostname;
    }
    
    public void setServiceName(String serviceName) {
        fServiceName = serviceName;
    }
    public String getServiceName() {
        return fServiceName;
    }
    
    /**
     * For example, with the flag true this returns getStartSuccessDescription, and otherwise
     * getStopSuccessDescription.
     */
    public String getSuccessDescription() {
        if (fIsStarting) {
            return getStartSuccessDescription();
        }
        return getStopSuccessDescription();
    }
    
    public String getPreRunDescription() {
        if (fIsStarting) {
            return getPreStartDescription();
        }
        return getPreStopDescription();
    }
    
    public String getNotNeededDescription() {
        if (fIsStarting) {
            return getStartNotNeededDescription();
        }
        return getStopNotNeededDescription();
    }
    
    public abstract String getStartSuccessDescription();
    public abstract String getStopSuccessDescription();
    public abstract String getPreStartDescription();
    public abstract String getPreStopDescription();
    public abstract String getStartNotNeededDescription();
    public abstract String getStopNotNeededDescription();   
}
