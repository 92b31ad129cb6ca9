package com.mathworks.toolbox.distcomp.mjs;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

/**
 * This class is the superclass for all MJS Distcomp Proxy objects. It holds the proxied
 * server object in serialized form.
 */
public abstract class DistcompProxy implements Serializable {

    private static final long serialVersionUID = 1L;

    // Use this object as the mechanism to allow subclasses to pass their "matching" server
    // methods to this class in order to extract the actual object being proxied.
    private byte[] fSerializedProxy;

    /**
     * Flexible constructor. Subclasses that have a corresponding server object should pass only
     * the DistCompProxy server object.
     *
     * @param proxy MJS distcomp proxy
     * @throws DistcompProxy.SerializeProxyException if unable to serialize distcomp proxy
     */
    protected DistcompProxy(final Distcomp proxy) throws DistcompProxy.SerializeProxyException {
        setSerializedProxy(proxy);
    }

    /**
     * Deserializes the input proxy object.
     *
     * @return proxy object
     * @throws DeserializeProxyException if unable to deserialize the proxy object
     */
    protected Object getSerializedProxy()  throws DeserializeProxyException {
        Object returnObj = null;
        try {
            // Streams to serialize/desearialize DistcompProxy proxies.
            final ObjectInputStream ois
                = new ObjectInputStream(new ByteArrayInputStream(fSerializedProxy));
            // Used to implement any RMI needs (codebase, RMIClassLoader, etc) at this level.
            final MarshalledObject proxy = (MarshalledObject) ois.readObject();
            returnObj = proxy.get();
            ois.close();
        } catch (ClassNotFoundException | IOException e) {
            throw new DeserializeProxyException(e);
        }
        return returnObj;
    }

    /**
     * Serialize the input proxy object.
     *
     * @param proxy proxy object
     * @throws SerializeProxyException if unable to serialize proxy using object outputstream
     *
     */
    protected void setSerializedProxy(final Object proxy) throws SerializeProxyException {
        try {
            // Streams to serialize/desearialize DistcompProxy proxies.
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final ObjectOutputStream oos = new ObjectOutputStream(bos);
            // Used to implement any RMI needs (codebase, RMIClassLoader, etc) at this level.
            oos.writeObject(new MarshalledObject<>(proxy));
            oos.close();
            // Serialize one of the server objects from extending classes.
            fSerializedProxy = bos.toByteArray();
        } catch (IOException e) {
            throw new SerializeProxyException(e);
        }
    }

    /**
     * RemoteException whose messages are created from an i18n message id.
     */
    private static class I18nRemoteException extends RemoteException implements I18nMatlabIdentifiedException {

        /**
         * Creates the error messages from the message id.
         */
        private final XMLMessageCreator fErrorMessageCreator = new XMLMessageCreator();

        /**
         * The error message id used to generate an error message.
         */
        private final BaseMsgID fMessageID;

        /**
         * Constructs RemoteException to be thrown.
         *
         * @param messageID messageID
         */
        protected I18nRemoteException(final BaseMsgID messageID) {
            super();
            fMessageID = messageID;
        }

        /**
         * Constructs RemoteException to be thrown.
         *
         * @param messageID messageID
         * @param cause cause of exception
         */
        protected I18nRemoteException(final BaseMsgID messageID, final Throwable cause) {
            super("", cause);
            fMessageID = messageID;
        }

        @Override
        public String getMessage() {
            return fErrorMessageCreator.createMessage(fMessageID);
        }

        @Override
        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage(fMessageID);
        }

        @Override
        public String getMessageID() {
            return fErrorMessageCreator.createMessageID(fMessageID);
        }
    }

    public static class SerializeProxyException extends I18nRemoteException {

        public SerializeProxyException() {
            super(new mjs.UnableToSerializeProxy());
        }

        public SerializeProxyException(final Throwable cause) {
            super(new mjs.UnableToSerializeProxy(), cause);
        }
    }

    public static class DeserializeProxyException extends I18nRemoteException {

        public DeserializeProxyException() {
            super(new mjs.UnableToDeserializeProxy());
        }

        public DeserializeProxyException(final Throwable cause) {
            super(new mjs.UnableToDeserializeProxy(), cause);
        }
    }
}
