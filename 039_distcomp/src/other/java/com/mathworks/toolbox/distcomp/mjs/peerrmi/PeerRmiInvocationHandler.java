/*
 * Serves as the handler behind Peer RMI proxy objects, sending each call either to a handler for
 * remote methods or to a handler for local ones. The remote handler is either supplied directly or
 * built as a RemoteMethodInvocationHandler from the object ID, instance and client output group
 * factory, with or without a method call timeout. A RemoteMethods instance, created on first use,
 * decides which branch a call takes. Two handlers count as equal when they target the same object
 * ID.
 */
package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public final class PeerRmiInvocationHandler implements InvocationHandler, Serializable {
    private static final String TAG = PeerRmiInvocationHandler.class.getSimpleName();

    private static final long serialVersionUID = 434907753297857915L;

    private final InvocationHandler fRemoteMethodInvocationHandler;
    private final InvocationHandler fLocalMethodInvocationHandler;
    private final ObjectRegistry.ID fObjectId;
    private final Class<?>[] fRemoteInterfaces;

    private transient RemoteMethods fRemoteMethods;

    public PeerRmiInvocationHandler(final ObjectRegistry.ID objectId, 
                                Class<?>[] remoteInterfaces,
                                InvocationHandler remoteMethodInvocationHandler) {
        Log.LOGGER.info(TAG + ": Creating invocation handler for object " + objectId);
        fObjectId = objectId;
        fRemoteInterfaces = remoteInterfaces;
        fRemoteMethodInvocationHandler = remoteMethodInvocationHandler;
        // The local handler is always a new LocalMethodInvocationHandler, whichever constructor is
        // used.
        fLocalMethodInvocationHandler = new LocalMethodInvocationHandler();
    }
    
    public PeerRmiInvocationHandler(final ObjectRegistry.ID objectId,
                                Class<?>[] remoteInterfaces,
                                Instance instance,
                                ClientOutputGroupFactory clientOutputGroupFactory,
                                long methodCallTimeout) {
        // The timeout is passed to RemoteMethodInvocationHandler as is; PeerRmiExporter picks this
        // constructor only when its properties have the timeout enabled.
        this(objectId, remoteInterfaces,
             new RemoteMethodInvocationHandler(objectId, 
                                               instance, 
                                               clientOutputGroupFactory,
                                               methodCallTimeout));
    }
    
    public PeerRmiInvocationHandler(final ObjectRegistry.ID objectId,
                                Class<?>[] remoteInterfaces,
                                Instance instance,
                                ClientOutputGroupFactory clientOutputGroupFactory) {
        this(objectId, remoteInterfaces,
             new RemoteMethodInvocationHandler(objectId, 
                                               instance, 
                                               clientOutputGroupFactory));
    }
    
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // This is checked only with assertions enabled; the proxy is passed on unchanged to
        // whichever handler runs the call.
        assert Proxy.isProxyClass(proxy.getClass()) : "First argument to invoke should be a proxy object";

        if (isRemoteMethod(method)) {
            Log.LOGGER.fine(TAG + ": Call to remote method " +
                             method.getDeclaringClass().getSimpleName() + "." + method.getName());
            // The chosen handler's result or exception goes back to the proxy unchanged.
            return fRemoteMethodInvocationHandler.invoke(proxy, method, args);
        } else {
            Log.LOGGER.fine(TAG + ": Call to local method " +
                             method.getDeclaringClass().getSimpleName() + "." + method.getName());
            return fLocalMethodInvocationHandler.invoke(proxy, method, args);
        }
    }
    
    // Lazily created because the field is transient and not restored on deserialization.
    private synchronized boolean isRemoteMethod(final Method method) {
        // Synchronization stops two threads calling at once from creating separate RemoteMethods
        // instances.
        if (fRemoteMethods == null) {
            fRemoteMethods = new RemoteMethods();
        }
        return fRemoteMethods.isRemoteMethod(method);
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final PeerRmiInvocationHandler that = (PeerRmiInvocationHandler) o;

        // Only the object ID counts, so two handlers for the same exported object compare equal
        // even if their interfaces or delegate handlers differ. hashCode uses the same ID to stay
        // consistent.
        if (!fObjectId.equals(that.fObjectId)) {
            return false;
        }

        return true;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        return fObjectId.hashCode();
    }


    /** {@inheritDoc} */
    @Override
    public String toString() {
        return "PeerRmiInvocationHandler{" +
                "fRemoteInterfaces=" + ((fRemoteInterfaces == null) ? null : Arrays.asList(fRemoteInterfaces)) +
                ", fObjectId=" + fObjectId +
                ", fRemoteMethodInvocationHandler=" + fRemoteMethodInvocationHandler +
                ", fLocalMethodInvocationHandler=" + fLocalMethodInvocationHandler +
                '}';
    }
}
