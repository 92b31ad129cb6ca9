package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.distcompobjects.Distcomp;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.distcompobjects.Identifiable;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * This represents a proxy for a DistcompService on the client side.
 */
public abstract class DistcompServiceProxy
    extends DistcompProxy
    implements DistcompServiceLocal, Identifiable
{
    /*
     * The host name, host addresses, name, MATLAB root and security level are
     * stored locally in this proxy; other calls are forwarded to the remote
     * service.
     */
    
    private static final long serialVersionUID = 1L;
    
    /**
     * The ID, host name, addresses, name, security level and MATLAB root are answered locally
     * without a remote call.
     */
    private final Uuid fServiceID;
    private String fHostName;
    private String[] fAllHostAddresses;
    private String fName;
    private final int fSecurityLevel;
    private final String fMatlabRoot;

    /**
     * Construct a DistcompServiceProxy.
     * 
     * @param serializableProxy the proxy of the remote service
     * @param serviceHostname hostname of the service
     * @param serviceName name of the service
     * @throws SerializeProxyException if the proxy cannot be serialized
     */
    protected DistcompServiceProxy(Distcomp serializableProxy, Uuid serviceID,
        String[] allHostAddresses, String serviceHostname, String serviceName, String matlabRoot, int securityLevel)
        throws SerializeProxyException {
        super(serializableProxy);

        this.fServiceID = serviceID;
        // The addresses are copied so later changes to the caller's array do not affect this
        // proxy. A null array throws here.
        this.fAllHostAddresses = (String[]) allHostAddresses.clone();
        this.fHostName = serviceHostname;
        this.fName = serviceName;
        this.fMatlabRoot = matlabRoot;
        this.fSecurityLevel = securityLevel;

    }

    /**
     * @return the host addresses that the service exposes
     */
    public String[] getAllHostAddresses() {
        // This returns a copy, so callers cannot alter the proxy's stored addresses.
        return (String[]) fAllHostAddresses.clone();
    }

    public String getHostName() {
        return fHostName;
    }

    /**
     * @return name of this service
     */
    public String getName() {
        return fName;
    }

    /** 
     * Returns the ID associated with this service.
     */
    public Uuid getID()
    {
        return fServiceID;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.mathworks.toolbox.distcomp.service.DistcompService#prepareForShutdown()
     */
    public void prepareForShutdown() throws RemoteException {
        getRemoteObject().prepareForShutdown();
    }
    
    /**
     * @throws RemoteException
     * @see com.mathworks.toolbox.distcomp.service.DistcompService#isUsingSecureCommunication()
     */
    public boolean isUsingSecureCommunication() throws RemoteException {
        return getRemoteObject().isUsingSecureCommunication();
    }

    public int getState() throws RemoteException {
        return getRemoteObject().getState();
    }
    
    public DistcompServiceInfo getServiceInfo() throws RemoteException {
        DistcompServiceInfo dsd = getRemoteObject().getServiceInfo();
        // The constant fields of the remotely returned object are overwritten with this proxy's
        // local values. The address array is passed without copying.
        dsd.setConstantServiceInfo(fHostName, fAllHostAddresses, fName, fMatlabRoot);
        return dsd;
    }

    public NodeInfo getNodeInfo() throws RemoteException {
        return getRemoteObject().getNodeInfo();
    }

    /**
     * Get the security value of this service.
     */
    public int getSecurityLevel() {
        return fSecurityLevel;
    }

    /**
     * Returns the MATLAB root of the the service.
     * This method returns the value which was set when this proxy was created.
     * 
     * @return The MATLAB root which this service represents.
     */
    public String getMatlabRoot() {
        return fMatlabRoot;
    }

    public byte[] createSalt() throws RemoteException {
        return getRemoteObject().createSalt();
    }

    /**
     * @param remoteEvidence
     * @return the evidence of the remote service, or the RemoteException if the call failed
     */
    public Object provideEvidence(Object remoteEvidence) {
        // A RemoteException is returned as the result instead of being thrown. Callers must check
        // the type of the returned object.
        try {
            return getRemoteObject().provideEvidence(remoteEvidence);
        } catch (RemoteException e) {
            return e;
        }
    }

    /**
     * The serialized proxy is cast to the remote interface. Failure to deserialize surfaces as
     * DeserializeProxyException.
     */
    private final DistcompServiceRemote getRemoteObject() throws DeserializeProxyException {
        return (DistcompServiceRemote) getSerializedProxy();
    }

    /**
     * Equality uses only the ID, so this proxy equals the service implementation with the same ID.
     * hashCode uses the same ID.
     */
    public boolean equals(Object obj) {
        // This object is only equal to another Identifiable with the same ID.
        if (obj == null) {
            return false;
        } else if (obj instanceof Identifiable) {
            Identifiable id = (Identifiable) obj;
            return getID().equals(id.getID());
        }
        return false;
    }

    public int hashCode() {
        return getID().hashCode();
    }

}
