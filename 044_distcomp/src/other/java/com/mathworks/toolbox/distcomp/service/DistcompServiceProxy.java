package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.distcompobjects.Distcomp;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

public abstract class DistcompServiceProxy extends DistcompProxy implements DistcompServiceLocal
{
    private static final long serialVersionUID = 1L;

    private String fHostName;
    private String[] fAllHostAddresses;
    private String fName;
    private CryptoModule.Encryptor fEncryptor;
    /**
     * Final and set only in the constructor, so getSecurityLevel always reports the level the
     * proxy was built with.
     */
    private final int fSecurityLevel;

    protected DistcompServiceProxy(Distcomp queryGroup, Uuid uuid, String[] allHostAddresses,
            String hostName, String name, CryptoModule.Encryptor encryptor, int securityLevel)
    throws SerializeProxyException {
        super(queryGroup, uuid);
        fAllHostAddresses = allHostAddresses;
        fHostName = hostName;
        fName = name;
        fEncryptor = encryptor;
        fSecurityLevel = securityLevel;
    }
    
    //------------------------------------------------------------
    // interface DistcompServiceLocal: most general getter methods
    //------------------------------------------------------------
    
    public String[] getAllHostAddresses()
    {
        // The constructor's array is stored and returned as is, not copied, so a caller that
        // changes its elements changes what this proxy reports.
        return fAllHostAddresses;
    }
    
    public String getHostName() 
    {
        return fHostName;
    }
    
    public String getName()
    {
        return fName;
    }
    
    public void prepareForShutdown() throws RemoteException
    {
        getRemoteObject().prepareForShutdown();
    }
    
    public int getLogLevel() throws RemoteException
    {
        return getRemoteObject().getLogLevel();
    }

    public void setLogLevel(int level) throws RemoteException
    {
        getRemoteObject().setLogLevel(level);
    }
    
    public boolean isUsingSecureCommunication() throws RemoteException
    {
        return getRemoteObject().isUsingSecureCommunication();
    }
    
    public int getState() throws RemoteException
    {
        return getRemoteObject().getState();
    }

    public DistcompServiceInfo getServiceInfo() throws RemoteException
    {
        DistcompServiceInfo state = getRemoteObject().getServiceInfo();
        // The remote result is overwritten with the host name, addresses and name cached in this
        // proxy before it is returned.
        state.setConstantServiceInfo(fHostName, fAllHostAddresses, fName);
        return state;
    }
    
    public NodeInfo getNodeInfo() throws RemoteException
    {
        return getRemoteObject().getNodeInfo();
    }
    
    /**
     * Get the security level of the server
     */
    public int getSecurityLevel(){
        return fSecurityLevel;
    }
    
    public byte[] createSalt() throws RemoteException
    {
        return getRemoteObject().createSalt();
    }
    
    public Object provideEvidence(Object evidence)
    {
        try {
            return getRemoteObject().provideEvidence(evidence);
        } catch (RemoteException remoteException){
            // A remote failure is handed back as the result value instead of being thrown, so
            // callers must check whether the returned object is a RemoteException.
            return remoteException;
        }
    }
    
    @Override
    public CryptoModule.Encryptor getEncryptor()
    {
        return fEncryptor;
    }
    
    private final DistcompServiceRemote getRemoteObject() throws DeserializeProxyException
    {
        // Called anew on every forwarded call; the cast assumes the serialized proxy implements
        // DistcompServiceRemote.
        return (DistcompServiceRemote) getSerializedProxy();        
    }
}
