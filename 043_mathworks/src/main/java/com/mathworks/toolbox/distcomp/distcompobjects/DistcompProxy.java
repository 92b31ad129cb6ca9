package com.mathworks.toolbox.distcomp.distcompobjects;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * A Proxy object is passed from a remote object to a client object to allow the
 * client to interact with the remote object. The arguments passed to the Proxy
 * constructor are the actual object to be used for the Proxy. 
 * 
 * A Proxy object remembers the original Uuid of the associated remote object
 * in the fUuid field.
 * 
 * The DistcompProxy constructor accepts a distcomp object and immediately
 * serializes and stores it. Later, if getSerializedProxy is called, it
 * reconstitutes the distcomp object by deserializing it, so the distcomp
 * object is only created on demand.
 * 
 * A Proxy carries its own version number, which is recorded at the origin
 * and can be checked on the receiving side.
 */
public abstract class DistcompProxy extends DistcompUnique implements Serializable {
    
    private static final long serialVersionUID = 1;

    private int VERSION_NUM_ON_ORIGIN = 11;

    private String VERSION_STRING_ON_ORIGIN = "4.3";
    
    private byte[] fSerializedProxy; // Note: hold serialized data instead of object
    
    protected DistcompProxy(Distcomp realDistcomp, Uuid originalUuid) throws SerializeProxyException {
        super(originalUuid);
        setSerializedProxy(realDistcomp);
    }
    
    /**
     * This routine is called on the remote end to get to the serialized 
     * version of the remote object.
     */
    protected Object getSerializedProxy() throws DeserializeProxyException {
        Object realDistcomp = null;
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(this.fSerializedProxy));
            realDistcomp = ((MarshalledObject) ois.readObject()).get();
            ois.close();
        }
        catch (ClassNotFoundException e) {
            throw new DeserializeProxyException(e);
        }
        catch (IOException e) {
            throw new DeserializeProxyException(e);
        }
        
        return realDistcomp;
    }
    
    /**
     * This routine is called on the origin to store the object
     * from which this proxy should get its real data.
     * It is called in the DistcompProxy constructor.
     */
    protected void setSerializedProxy(Object realDistcomp) throws SerializeProxyException {
        try {
            final ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            final ObjectOutputStream out = new ObjectOutputStream(byteBuffer);
            out.writeObject(new MarshalledObject(realDistcomp));
            out.close();
            this.fSerializedProxy = byteBuffer.toByteArray();
        }
        catch (IOException e) {
            throw new SerializeProxyException(e);
        }
    }
    
    public class SerializeProxyException extends RemoteException {
        
        public SerializeProxyException() {
            super("Unable to serialize proxy to remote object to byte array");
        }
        
        public SerializeProxyException(Throwable t) {
            super("Unable to serialize proxy to remote object to byte array", t);
        }
        
    }
    
    public class DeserializeProxyException extends RemoteException {
        
        public DeserializeProxyException() {
            super("Unable to deserialize proxy to remote object from byte array");
        }
        
        public DeserializeProxyException(Throwable t) {
            super("Unable to deserialize proxy to remote object from byte array", t);
        }
        
    }
    
    /**
     * Whether the proxy was created with the current proxy version number.
     */
    public boolean checkVersion() {
        return 11 == this.VERSION_NUM_ON_ORIGIN;
    }
    
    /**
     * Get the version string recorded at the origin.
     */
    public String getVersionString() {
        return this.VERSION_STRING_ON_ORIGIN;
    }
    
    /**
     * Get the version number of the Proxy as a number
     */
    public int getVersionNumber() {
        return this.VERSION_NUM_ON_ORIGIN;
    }
    
}
