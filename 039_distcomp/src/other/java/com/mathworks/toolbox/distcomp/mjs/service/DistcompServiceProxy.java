package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.mjs.Distcomp;
import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.mjs.Identifiable;
import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Proxy object for a distcomp service. This object is serialized to the local
 * client and grants access to the remote distcomp service.
 */
public abstract class DistcompServiceProxy extends DistcompProxy
    implements DistcompServiceLocal, Identifiable {

    private static final long serialVersionUID = 1L;
    private final Uuid      fServiceID;
    private String    fHostName;
    private String    fComputerMLType;
    private String    fAllHostAddresses[];
    private String    fName;
    private final int     fSecurityLevel;
    private final String  fMatlabRoot;
    
    /**
     * Create a new DistcompServiceProxy instance.
     * 
     * @param distcomp the proxied object.
     * @param theServiceID the id used to uniquely identify this distcomp service.
     * @param theAllHostAddresses  the host addresses (i.e. IP addresses) where 
     * the service is running.
     * @param theHostName the host name of the host where the service is running. 
     * @param theName the name of the machine and the role with which this service 
     * is configured with
     * @param theMatlabRoot the MatlabRoot in which the distcomp service is running.
     * @param theSecurityLevel the security level in which the service is running.
     * @param theComputerMLType the computer ML type in which the service is running.
     * @throws SerializeProxyException if an error occurs during serialisation.
     */
    protected DistcompServiceProxy(Distcomp distcomp, Uuid theServiceID, 
                                   String[] theAllHostAddresses, String theHostName,
                                   String theName, String theMatlabRoot, int theSecurityLevel,
                                   String theComputerMLType ) 
        throws SerializeProxyException {     
        super(distcomp);
        this.fServiceID = theServiceID;
        // The array is cloned on the way in and in getAllHostAddresses, so neither the creator nor
        // callers can change the proxy's addresses. A null array fails here.
        this.fAllHostAddresses = theAllHostAddresses.clone();
        this.fHostName = theHostName;        
        this.fComputerMLType = theComputerMLType;        
        this.fName = theName;        
        this.fMatlabRoot = theMatlabRoot;
        this.fSecurityLevel = theSecurityLevel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getAllHostAddresses() {
        return fAllHostAddresses.clone();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getHostName() {
        return fHostName;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getComputerMLType() {
        return fComputerMLType;
    }
    
    /**
    * {@inheritDoc}
    */
    @Override
    public String getName() {        
        return fName;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public Uuid getID() {
        return this.fServiceID;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void prepareForShutdown() throws RemoteException, MJSException {
        getRemoteObject().prepareForShutdown();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isUsingSecureCommunication() throws RemoteException {
        return getRemoteObject().isUsingSecureCommunication();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int getState() throws RemoteException
    {
        return getRemoteObject().getState(); 
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DistcompServiceInfo getServiceInfo() throws RemoteException, MJSException {
        DistcompServiceInfo serviceInfo = getRemoteObject().getServiceInfo();
        // Constant fields are overwritten with the values held in this proxy, so the remote call
        // only has to supply the changing state.
        serviceInfo.setConstantServiceInfo(fHostName, fAllHostAddresses, fName, fMatlabRoot, fComputerMLType);                
        return  serviceInfo;     
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public NodeInfo getNodeInfo() throws RemoteException, MJSException{
        return getRemoteObject().getNodeInfo();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int getSecurityLevel()
    {
        // Security level and MATLAB root are answered from fields set at creation, with no remote
        // call, unlike isUsingSecureCommunication.
        return fSecurityLevel;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getMatlabRoot()
    {
        return fMatlabRoot;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] createSalt() throws RemoteException {
        return getRemoteObject().createSalt();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Object provideEvidence(Object evidence) {
        try {
            // A RemoteException is returned as the result rather than thrown, so callers must
            // check whether the returned object is an exception.
            return getRemoteObject().provideEvidence(evidence);
        } catch (RemoteException e) {
            return e;
        }
    }
    
    private DistcompServiceRemote getRemoteObject() throws DeserializeProxyException {
        return (DistcompServiceRemote) getSerializedProxy();
    }

    /**{@inheritDoc}*/
    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null) {
            return false;
        }

        // Equality is by ID against any Identifiable, so a proxy equals the service impl or
        // another proxy with the same Uuid. hashCode uses the same ID.
        if (otherObject instanceof Identifiable) {
            Identifiable identifiableObj = (Identifiable) otherObject;
            
            return this.getID().equals(identifiableObj.getID());
        }
        
        return false;
    }

    /**{@inheritDoc}*/
    @Override
    public int hashCode() {
        return this.getID().hashCode();
    }

    
}
