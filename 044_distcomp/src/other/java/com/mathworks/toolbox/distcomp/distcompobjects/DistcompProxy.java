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

import net.jini.id.Uuid;

/**
 * This class provides a root class for classes which have proxy objects that
 * need to be replaced by their local counterpart before they will work
 * correctly on the local client-machine.
 */

public abstract class DistcompProxy extends DistcompUnique implements Serializable {
    /**
     * Changing this value makes previously serialized instances unreadable by this class.
     */
    private static final long serialVersionUID = 1l;

    /**
     * The serialized form of the remote-object we need to use on the
     * client-machine to interact with it.
     */
    private byte[] fSerializedProxy;

    /**
     * Integer representation of client version on Origin
     */
    private int VERSION_NUM_ON_ORIGIN = 14;

    /**
     * String representation of client version on Origin
     */
    private String VERSION_STRING_ON_ORIGIN = Version.VERSION_STRING;

    /**
     * Exception for occasions when we fail to serialize our object.
     */
    public class SerializeProxyException extends RemoteException {
        public SerializeProxyException() {
            super("Unable to serialize proxy to remote object to byte array");
        }

        public SerializeProxyException(Throwable t) {
            super("Unable to serialize proxy to remote object to byte array",
                t);
        }
    }

    /**
     * Exception for occasions when we fail to de-serialize our object.
     */
    public class DeserializeProxyException extends RemoteException {
        public DeserializeProxyException() {
            super("Unable to deserialize proxy to remote object from byte array");
        }

        public DeserializeProxyException(Throwable t) {
            super("Unable to deserialize proxy to remote object from byte array",
                t);
        }
    }

    /**
     * Create a new proxy having the specified implementation and
     * unique ID.
     *
     * @param aProxy
     *            The object that will be stored as a proxy.
     * @param id
     *            The unique ID of this object.
     */
    protected DistcompProxy(final Distcomp aProxy, final Uuid id)
        throws SerializeProxyException {
        // The proxy is serialized once here, so a non-serializable proxy fails construction with
        // SerializeProxyException.
        super(id);
        setSerializedProxy(aProxy);
    }

    /**
     * Get the stored proxy object.
     *
     * @return The proxy.
     */
    protected Object getSerializedProxy() throws DeserializeProxyException {
        // Each call decodes the stored bytes again, so every call returns a new proxy instance.
        Object proxy = null;

        // The stored bytes hold a MarshalledObject wrapping the proxy.
        try {
            ObjectInputStream ois = new ObjectInputStream(
                new ByteArrayInputStream(fSerializedProxy));
            // MarshalledObject.get() does the real deserialization of the proxy, resolving its
            // classes with the codebase annotations it recorded.
            proxy = ((MarshalledObject) ois.readObject()).get();
            ois.close();
        } catch (ClassNotFoundException e) {
            throw new DeserializeProxyException(e);
        } catch (IOException ioe) {
            throw new DeserializeProxyException(ioe);
        }

        return proxy;
    }

    /**
     * Force a proxy to be serialized and stored within this object.
     *
     * @param aProxy
     *            The proxy to be serialized.
     */
    protected void setSerializedProxy(final Object aProxy)
        throws SerializeProxyException {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);

            // Wrap the proxy in a MarshalledObject before converting it
            // into a byte[].
            oos.writeObject(new MarshalledObject(aProxy));
            // The stream must be closed before toByteArray so that all buffered object data
            // reaches the array.
            oos.close();
            fSerializedProxy = baos.toByteArray();
        } catch (IOException ioe) {
            throw new SerializeProxyException(ioe);
        }
    }

    /**
     * Check running version on client matches that on Origin. If they don't
     * match, operation against the object should be aborted.
     *
     * @return True if they are the same, False otherwise
     */

    public boolean checkVersion() {
        // Compared with the serialized origin number, so an object created by a client with a
        // different number fails this check.
        int runningVersionOnClient = 14;

        // Check if there's a version mismatch
        if (VERSION_NUM_ON_ORIGIN != runningVersionOnClient) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Return the Client string version on Origin
     *
     * @return the string version
     */
    public String getVersionString() {
        return VERSION_STRING_ON_ORIGIN;
    }

    /**
     * Return the Client int version on Origin
     *
     * @return the integer version
     */
    public int getVersionNumber() {
        return VERSION_NUM_ON_ORIGIN;
    }
}
