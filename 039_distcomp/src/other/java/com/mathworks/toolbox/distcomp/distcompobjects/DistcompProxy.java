package com.mathworks.toolbox.distcomp.distcompobjects;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.Version;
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
 * Class providing distcomp proxy API.
 */
public abstract class DistcompProxy implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private int VERSION_NUM_ON_ORIGIN =
            19;
    private String VERSION_STRING_ON_ORIGIN =
            Version.VERSION_STRING;
    private byte[] fSerializedProxy;
    
    /**
     * DistcompProxy constructor
     * @param proxy object to be serialized and returned from getSerializedProxy().
     * @throws SerializeProxyException if the supplied proxy fails to be serialized for object integrity.
     */
    protected DistcompProxy(Distcomp proxy) throws SerializeProxyException
    {
        setSerializedProxy(proxy);
    }
    
    /**
     * De-serializes and returns the proxy object.
     * @return a copy of the currently deserialized proxy.
     * @throws DeserializeProxyException if any error occurs attempting to de-serialize proxy.
     */
    protected Object getSerializedProxy() throws DeserializeProxyException
    {
        Object ret = null;
        try
        {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(fSerializedProxy));
            ret = ((MarshalledObject)ois.readObject()).get();
            ois.close();
        }
        catch (ClassNotFoundException e)
        {
            throw new DeserializeProxyException(e);
        }
        catch (IOException e)
        {
            throw new DeserializeProxyException(e);
        }
        
        return ret;
    }
    
    /**
     * Performs a marshalled serialization of the supplied object.
     * @param proxy the object whose proxy should be stored.
     * @throws SerializeProxyException if the supplied proxy fails to be serialized for object integrity.
     */
    protected void setSerializedProxy(Object proxy) throws SerializeProxyException
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(new MarshalledObject(proxy));
            oos.close();
            fSerializedProxy = baos.toByteArray();
        }
        catch (IOException e)
        {
            throw new SerializeProxyException(e);
        }
    }
    
    /**
     * Checks that the local version number matches the originating version number.
     * @return true if the check passes. false otherwise.
     */
    public boolean checkVersion()
    {
        return 19 == VERSION_NUM_ON_ORIGIN;
    }
    
    /**
     * Gets the version string from the originating machine
     * @return the version info string
     */
    public String getVersionString()
    {
        return VERSION_STRING_ON_ORIGIN;
    }
    
    /**
     * Gets the version number from the originating machine
     * @return the version number
     */
    public int getVersionNumber()
    {
        return VERSION_NUM_ON_ORIGIN;
    }

    /**
     * Exception class relating to DistcompProxy serialization and
     * de-serialization of proxy objects.
     */
    private static class I18nRemoteException extends RemoteException implements I18nMatlabIdentifiedException
    {
        private final XMLMessageCreator fErrorMessageCreator = new XMLMessageCreator();
        
        private final BaseMsgID fMessageID;
        
        protected I18nRemoteException(BaseMsgID msgId)
        {
            fMessageID = msgId;
        }
        
        protected I18nRemoteException(BaseMsgID msgId, Throwable cause)
        {
            super("", cause);
            fMessageID = msgId;
        }

        @Override
        public String getMessage()
        {
            return fErrorMessageCreator.createMessage(fMessageID);
        }
        
        @Override
        public String getLocalizedMessage()
        {
            return fErrorMessageCreator.createLocalizedMessage(fMessageID);
        }

        @Override
        public String getMessageID()
        {
            // Composed as "catalogId:messageId".
            return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
        }
    }

    /**
     * Exception class relating to DistcompProxy serialization of proxy objects.
     */
    public static class SerializeProxyException extends I18nRemoteException
    {
        public SerializeProxyException()
        {
            super(new mjs.UnableToSerializeProxy());
        }

        public SerializeProxyException(Throwable cause)
        {
            super(new mjs.UnableToSerializeProxy(), cause);
        }
    }

    /**
     * Exception class relating to DistcompProxy de-serialization of proxy objects.
     */
    public static class DeserializeProxyException extends I18nRemoteException
    {
        public DeserializeProxyException()
        {
            super(new mjs.UnableToDeserializeProxy());
        }

        public DeserializeProxyException(Throwable cause)
        {
            super(new mjs.UnableToDeserializeProxy(), cause);
        }
    }
}
