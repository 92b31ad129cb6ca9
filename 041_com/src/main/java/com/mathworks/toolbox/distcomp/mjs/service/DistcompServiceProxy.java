package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.mjs.Distcomp;
import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.mjs.Identifiable;
import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Base class for Distcomp service proxies.
 */
public abstract class DistcompServiceProxy extends DistcompProxy 
    implements DistcompServiceLocal, Identifiable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Sole input to equals and hashCode.
     */
    private final Uuid fServiceID;
    private String fHostName;
    private String fComputerMLType;
    // Maintain a clone of this array to ensure snapshot-ness
    private String[] fAllHostAddresses;
    private String fName;
    private final int fSecurityLevel;
    private final String fMatlabRoot;
    
    protected DistcompServiceProxy(Distcomp distcomp,
                                   Uuid serviceID,
                                   String[] allHostAddresses,
                                   String hostName,
                                   String name,
                                   String matlabRoot,
                                   int securityLevel,
                                   String computerMLType)
        throws DistcompProxy.SerializeProxyException {
        
        super(distcomp);
        
        fServiceID = serviceID;
        // Cloned so later changes to the caller's array do not reach this proxy.
        fAllHostAddresses = allHostAddresses.clone();
        fHostName = hostName;
        fComputerMLType = computerMLType;
        fName = name;
        fMatlabRoot = matlabRoot;
        
        fSecurityLevel = securityLevel;
    }

    public String[] getAllHostAddresses() {
        // Return a clone to maintain snapshot-ness
        return fAllHostAddresses.clone();
    }
    
    public String getHostName() {
        return fHostName;
    }
    
    public String getComputerMLType() {
        return fComputerMLType;
    }
        
    public String getName() {
        return fName;
    }
    
    public Uuid getID() {
        return fServiceID;
    }
    
    public void prepareForShutdown()
        throws RemoteException, MJSException {
        JobManagerMetrics.recordOutgoingNetworkCall("prepareForShutdown");
        getRemoteObject().prepareForShutdown();
    }
    
    public boolean isUsingSecureCommunication()
        throws RemoteException {
        JobManagerMetrics.recordOutgoingNetworkCall("isUsingSecureCommunication");

        return getRemoteObject().isUsingSecureCommunication();
    }
    
    public int getState() 
        throws RemoteException {
        JobManagerMetrics.recordOutgoingNetworkCall("getState");
        
        return getRemoteObject().getState();
    }

    public DistcompServiceInfo getServiceInfo()
        throws RemoteException, MJSException {
        JobManagerMetrics.recordOutgoingNetworkCall("getServiceInfo");

        DistcompServiceInfo serviceInfo = getRemoteObject().getServiceInfo();
        
        // We cache the constant host information so that we can avoid an extra server hit to 
        // build a DistcompServiceInfo instance
        serviceInfo.setConstantServiceInfo(fHostName, fAllHostAddresses, fName, fMatlabRoot,
                                           fComputerMLType);
        
        return serviceInfo;
    }
    
    public NodeInfo getNodeInfo()
        throws RemoteException, MJSException {

        JobManagerMetrics.recordOutgoingNetworkCall("getNodeInfo");

        return getRemoteObject().getNodeInfo();
    }

    /**
     * Answered from the cached value, with no remote call and no metric recorded.
     */
    public int getSecurityLevel() {
        return fSecurityLevel;
    }

    public String getMatlabRoot() {
        return fMatlabRoot;
    }

    public byte[] createSalt() throws RemoteException {
        JobManagerMetrics.recordOutgoingNetworkCall("createSalt");

        return getRemoteObject().createSalt();
    }
    
    /**
     * Unlike the other forwarders, a RemoteException becomes the return value, so callers must
     * test whether the result is an exception before using it.
     */
    public Object provideEvidence(final Object requestObject) {
        try {
            JobManagerMetrics.recordOutgoingNetworkCall("provideEvidence");
            return getRemoteObject().provideEvidence(requestObject);
        } catch (RemoteException e) {
            // Return the exception to the caller instead of throwing it.
            return e;
        }
    }

    /**
     * Each call obtains the remote object again through getSerializedProxy, and the cast requires
     * the wrapped object to implement DistcompServiceRemote.
     */
    private DistcompServiceRemote getRemoteObject()
        throws DistcompProxy.DeserializeProxyException {
        return (DistcompServiceRemote) getSerializedProxy();
    }
    
    /**
     * Matches any Identifiable with an equal ID, including the server-side implementation object.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj instanceof Identifiable) {
            Identifiable bi = (Identifiable) obj;
            return getID().equals(bi.getID());
        } else {
            return false;
        }
    }

    public int hashCode() {
        return getID().hashCode();
    }
}
