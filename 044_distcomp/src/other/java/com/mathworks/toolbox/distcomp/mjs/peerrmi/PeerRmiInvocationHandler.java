package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * An Invocation handler for objects that will be used over peermessaging RMI.
 * 
 * Used to invoke methods on remote proxies within a peer-messaging group.
 * 
 * If a method is a 'remote' method (i.e., it throws a RemoteException) then it
 * will be invoked on the remote object.
 * 
 * If it is non-remote method it will get invoked locally.
 * 
 */
public final class PeerRmiInvocationHandler implements InvocationHandler, Serializable {
    
    private final static String TAG = PeerRmiInvocationHandler.class.getSimpleName();
    
    /**
     * The remote interfaces of the object that this InvocationHandler describes.
     *
     * @serial
     */
    private final Class<?>[] fRemoteInterfaces;

    /**
     * The invocation handler for remote methods.
     */
    private final InvocationHandler fRemoteMethodInvocationHandler;
    
    /**
     * The invocation handler for local methods.
     */
    private final InvocationHandler fLocalMethodInvocationHandler;
    
    /**
     * The id of the object that this InvocationHandler describes.
     *
     * @serial
     */
    private final ObjectRegistry.ID fObjectId;
    
    /**
     * Cache remote methods for later lookup;
     */
    private transient Map<Method, Boolean> fRemoteMethodCache;

    /**
     * Uses the given handler for remote methods; local methods are always handled by a new
     * LocalMethodInvocationHandler.
     */
    public PeerRmiInvocationHandler(ObjectRegistry.ID objectId, 
            Class<?>[] remoteInterfaces, 
            InvocationHandler remoteInvocationHandler) {
        fObjectId = objectId;
        fRemoteInterfaces = remoteInterfaces;
        fRemoteMethodInvocationHandler = remoteInvocationHandler;
        fLocalMethodInvocationHandler = new LocalMethodInvocationHandler();
    }

    /**
     * Builds a RemoteMethodInvocationHandler that sends remote calls to destination, with the
     * given timeout.
     */
    public PeerRmiInvocationHandler(ObjectRegistry.ID objectId, 
            Class<?>[] remoteInterfaces,
            Instance destination,
            ClientOutputGroupFactory outputGroupFactory,
            long timeout) {
        Log.LOGGER.info(TAG + ": Creating invocation handler for object " + objectId);
        fObjectId = objectId;
        fRemoteInterfaces = remoteInterfaces;
        fRemoteMethodInvocationHandler = new RemoteMethodInvocationHandler(objectId, 
                destination, outputGroupFactory, timeout);
        fLocalMethodInvocationHandler = new LocalMethodInvocationHandler();
    }

    /**
     * Return the result of invoking the method specified in the arguments.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // The handler expects to be called through a java.lang.reflect.Proxy.
        assert Proxy.isProxyClass(proxy.getClass()) : "First argument to invoke should be a proxy object";
        
        // Routing depends only on the throws clause. A method with no RemoteException in its
        // throws clause runs locally even if it belongs to a remote interface.
        if (isRemoteMethod(method)) {
            Log.LOGGER.info(TAG + ": Call to remote method " + method);
            return fRemoteMethodInvocationHandler.invoke(proxy, method, args);
        } else {
            Log.LOGGER.info(TAG + ": Call to local method " + method);
            return fLocalMethodInvocationHandler.invoke(proxy, method, args);
        }
    }
    
    /**
     * Lookup whether method is remote from the cache.  If not present in the 
     * cache then calculate it and add it, then return the result.
     * @param method The method to check.
     * @return True if method is remote, false otherwise.
     */
    private synchronized boolean isRemoteMethod(Method method) {
        // The cache is transient, so it is null after deserialization and is rebuilt when first
        // used.
        if (fRemoteMethodCache == null) {
            fRemoteMethodCache = new HashMap<Method, Boolean>();
        }
        
        if (!fRemoteMethodCache.containsKey(method)) {
            boolean isRemote = doIsRemoteMethod(method);
            fRemoteMethodCache.put(method, isRemote);
        }
        
        // By this point the entry always exists, so the unboxing never sees null.
        return fRemoteMethodCache.get(method);
    }
    
    /**
     * Check whether the method declares a RemoteException.
     * @param method the method to check.
     * @return True if method is remote, false otherwise.
     */
    private boolean doIsRemoteMethod(Method method) {
        // A method is remote if any declared exception is RemoteException or a subclass of it. For
        // example, "throws IOException" alone does not make a method remote, because IOException
        // is a superclass of RemoteException, not a subclass.
        for (Class<?> exceptionClass : method.getExceptionTypes()) {
            if (RemoteException.class.isAssignableFrom(exceptionClass)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the object id is compared, so two handlers for the same id are equal even with
     * different interfaces or handlers. hashCode uses the same field.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PeerRmiInvocationHandler that = (PeerRmiInvocationHandler) o;

        if (!fObjectId.equals(that.fObjectId)) return false;

        return true;
    }

    public int hashCode() {
        return fObjectId.hashCode();
    }
    
    @Override
    public String toString() {
        return "PeerRmiInvocationHandler{" +
                   "fRemoteInterfaces=" + (fRemoteInterfaces == null ? null : Arrays.asList(fRemoteInterfaces)) +
                   ", fObjectId=" + fObjectId +
                   ", fRemoteMethodInvocationHandler=" + fRemoteMethodInvocationHandler +
                   ", fLocalMethodInvocationHandler=" + fLocalMethodInvocationHandler +
                   '}';
    }
}
