/*
 * Holds a remote object as a byte array so it can travel inside a serializable proxy.
 * setSerializedProxy wraps the object in a MarshalledObject and writes that to an object stream,
 * and getSerializedProxy reads the MarshalledObject back and unwraps it with get. The version
 * number and string are instance fields, so the values set when the proxy is built are serialized
 * with it. checkVersion compares the carried number with the 16 fixed in the receiving side's
 * code.
 */
package com.mathworks.toolbox.distcomp.distcompobjects;

import com.mathworks.toolbox.distcomp.util.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

/**
 * Base class of all Distcomp object proxies (jobs, tasks, listeners, etc.)
 */
public abstract class DistcompProxy implements Serializable {

    /**
     * A fixed serialVersionUID keeps streams written by one build of this class readable by
     * another as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    // Version number known on the origin, i.e. when the proxy was created
    private int VERSION_NUM_ON_ORIGIN = 16;

    /**
     * Read from Version when the proxy is built, then carried unchanged through serialization.
     * getVersionString therefore reports the creating side's string.
     */
    private String VERSION_STRING_ON_ORIGIN = Version.VERSION_STRING;

    // The byte array representation of the serialized remote object
    private byte[] fSerializedProxy;

    /**
     * Serializes at construction time, so an object that cannot be serialized makes the
     * constructor throw SerializeProxyException.
     */
    protected DistcompProxy(Distcomp proxy) throws SerializeProxyException {
        setSerializedProxy( proxy );
    }

    protected Object getSerializedProxy() throws DeserializeProxyException {
        Object proxy = null;
        ObjectInputStream ois;
        try {
            ois = new ObjectInputStream( new ByteArrayInputStream(
                    fSerializedProxy ) );
            // Two layers: the outer stream holds only the MarshalledObject, and its get call
            // deserializes the inner object. Failures at either layer become
            // DeserializeProxyException.
            MarshalledObject<?> mobj = (MarshalledObject<?>) ois.readObject();
            proxy = mobj.get();
            ois.close();
        } catch (ClassNotFoundException cnfe) {
            throw new DeserializeProxyException( cnfe );
        } catch (IOException ioe) {
            throw new DeserializeProxyException( ioe );
        }

        return proxy;
    }

    /**
     * Replaces any earlier bytes. If serialization fails, the earlier bytes are left unchanged.
     */
    protected void setSerializedProxy(Object proxy) throws SerializeProxyException {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream( baos );
            // Write the proxy wrapped in a MarshalledObject to the stream
            MarshalledObject<Object> mobj = new MarshalledObject<Object>(
                    proxy );
            oos.writeObject( mobj );
            oos.close();
            fSerializedProxy = baos.toByteArray();
        } catch (IOException ioe) {
            throw new SerializeProxyException( ioe );
        }
    }

    public boolean checkVersion() {
        // The literal 16 comes from the class loaded in this JVM, while the field's value came
        // from the proxy's creator. The check is false when the two differ.
        return ( 16 == VERSION_NUM_ON_ORIGIN );
    }

    public String getVersionString() {
        return VERSION_STRING_ON_ORIGIN;
    }

    public int getVersionNumber() {
        return VERSION_NUM_ON_ORIGIN;
    }

    /**
     * Both exceptions extend RemoteException, so callers already handling RemoteException catch
     * them. They are inner, not static, classes, so each instance belongs to the DistcompProxy
     * that threw it.
     */
    public class SerializeProxyException extends RemoteException {
        public SerializeProxyException() {
            super( "Unable to serialize proxy to remote object to byte array" );
        }

        public SerializeProxyException(Throwable cause) {
            super( "Unable to serialize proxy to remote object to byte array",
                    cause );
        }
    }

    public class DeserializeProxyException extends RemoteException {
        public DeserializeProxyException() {
            super( "Unable to deserialize proxy to remote object from byte array" );
        }

        public DeserializeProxyException(Throwable cause) {
            super(
                    "Unable to deserialize proxy to remote object from byte array",
                    cause );
        }
    }
}
