/*
 * Holds an object as bytes and rebuilds it on request, so the holder can be serialized without the
 * wrapped object being live. Callers store the object with setSerializedProxy, which marshals it
 * into a MarshalledObject and writes that to a byte array, and read it back with
 * getSerializedProxy, which reverses both steps. Any I/O or class-loading failure in either
 * direction becomes a RemoteException subtype whose message comes from a fixed message identifier.
 */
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
 * An abstract class which holds the proxied object in serialized form. Each call to
 * {@link #getSerializedProxy()} deserializes a fresh copy of the proxied object.
 */
public abstract class DistcompProxy implements Serializable {
  private static final long serialVersionUID = 1L;

  /** The proxied object, written as a serialized {@link MarshalledObject} */
  private byte[] fSerializedProxy;

  /**
   * The constructor stores the given object straight away, so the byte array is set for every
   * constructed instance.
   */
  protected DistcompProxy(Distcomp proxy) throws SerializeProxyException {
    setSerializedProxy(proxy);
  }

  protected Object getSerializedProxy() throws DeserializeProxyException {
    Object proxy = null;
    try {
      ByteArrayInputStream in = new ByteArrayInputStream(fSerializedProxy);
      ObjectInputStream objIn = new ObjectInputStream(in);
      // The cast holds because setSerializedProxy is the only writer of the array and always
      // writes a MarshalledObject.
      MarshalledObject<?> message = (MarshalledObject<?>) objIn.readObject();
      // The unmarshal step yields a new object built from the stored bytes, not a shared instance.
      proxy = message.get();
      objIn.close();
    } catch(ClassNotFoundException | IOException err) {
      throw new DeserializeProxyException(err);
    }
    return proxy;
  }

  protected void setSerializedProxy(Object proxy) throws SerializeProxyException {
    try {
      ByteArrayOutputStream proxyBytes = new ByteArrayOutputStream();
      ObjectOutputStream objOut = new ObjectOutputStream(proxyBytes);
      objOut.writeObject(new MarshalledObject<>(proxy));
      objOut.close();
      // The field is assigned only after writing succeeds, so a failed write keeps the previously
      // stored bytes.
      fSerializedProxy = proxyBytes.toByteArray();
    } catch(IOException err) {
      throw new SerializeProxyException(err);
    }
  }

  private static class I18nRemoteException extends RemoteException implements I18nMatlabIdentifiedException {

    private final XMLMessageCreator fErrorMessageCreator;
    private final BaseMsgID fMessageID;

    protected I18nRemoteException(BaseMsgID messageID) {
      fErrorMessageCreator = new XMLMessageCreator();
      fMessageID = messageID;
    }

    protected I18nRemoteException(BaseMsgID messageID, Throwable ex) {
      // The detail string passed to the superclass is not used, because getMessage is overridden
      // to build text from the message identifier.
      super("", ex);
      fErrorMessageCreator = new XMLMessageCreator();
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
      // The identifier has the form catalog ID, a colon, then message ID.
      return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
    }

  }

  public static class SerializeProxyException extends I18nRemoteException {
    public SerializeProxyException()                  { super(new mjs.UnableToSerializeProxy()); }
    public SerializeProxyException(Throwable ex)      { super(new mjs.UnableToSerializeProxy(), ex); }
  }

  public static class DeserializeProxyException extends I18nRemoteException {
    public DeserializeProxyException()                  { super(new mjs.UnableToDeserializeProxy()); }
    public DeserializeProxyException(Throwable ex)      { super(new mjs.UnableToDeserializeProxy(), ex); }
  }
}
