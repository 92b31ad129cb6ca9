/*
 * Serves as the dynamic proxy handler for a peer RMI object and splits each call between two
 * handlers: one forwards remote-interface methods to the serving peer, and the other answers the
 * remaining methods locally. The object ID is the handler's identity for equality and hashing. The
 * handler can be serialized, and it rebuilds its transient method classifier on arrival.
 */
package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import java.io.IOException;
import java.io.ObjectInputStream;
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
    /**
     * Transient, so deserialization leaves it null; readObject recreates it, because field
     * initializers do not run at that point.
     */
    private transient RemoteMethods fRemoteMethods = new RemoteMethods();

    public PeerRmiInvocationHandler( ObjectRegistry.ID objectId, Class<?>[] interfaces,
                                     InvocationHandler remoteMethodInvocationHandler ) {
        Log.LOGGER.info( TAG + ": Creating invocation handler for object " + objectId );
        fObjectId = objectId;
        fRemoteInterfaces = interfaces;
        fRemoteMethodInvocationHandler = remoteMethodInvocationHandler;
        fLocalMethodInvocationHandler = new LocalMethodInvocationHandler();
    }

    /**
     * Builds the remote side from the server, the group factory and a return timeout in
     * milliseconds; the constructor below omits the timeout.
     */
    public PeerRmiInvocationHandler( ObjectRegistry.ID objectId, Class<?>[] interfaces, Instance server,
                                     ClientOutputGroupFactory groupFactory,
                                     long clientReturnTimeoutMillis ) {
        this( objectId, interfaces, new RemoteMethodInvocationHandler( objectId, server,
            groupFactory, clientReturnTimeoutMillis ) );
    }

    public PeerRmiInvocationHandler( ObjectRegistry.ID objectId, Class<?>[] interfaces, Instance server,
                                     ClientOutputGroupFactory groupFactory ) {
        this( objectId, interfaces, new RemoteMethodInvocationHandler( objectId, server,
            groupFactory ) );
    }

    public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable {
        // Checked only when assertions are enabled; the handler expects to be called through a
        // java.lang.reflect.Proxy.
        assert Proxy.isProxyClass( proxy.getClass() ) : "First argument to invoke should be a proxy object";
        // RemoteMethods decides the route for each Method, and anything it does not classify as
        // remote goes to the local handler.
        if ( isRemoteMethod( method ) ) {
            Log.LOGGER.fine( TAG + ": Call to remote method "
                         + method.getDeclaringClass().getSimpleName() + "." + method.getName() );
            return fRemoteMethodInvocationHandler.invoke( proxy, method, args );
        } else {
            Log.LOGGER.fine( TAG + ": Call to local method "
                         + method.getDeclaringClass().getSimpleName() + "." + method.getName() );
            return fLocalMethodInvocationHandler.invoke( proxy, method, args );
        }
    }

    private boolean isRemoteMethod( Method m ) {
        return fRemoteMethods.isRemoteMethod( m );
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) {
            return true;
        }
        if ( o == null || getClass() != o.getClass() ) {
            return false;
        }

        PeerRmiInvocationHandler that = (PeerRmiInvocationHandler)o;

        // Only the object ID counts, so two handlers for the same exported object are equal even
        // if they were built with different servers or interfaces.
        if ( !fObjectId.equals( that.fObjectId ) ) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the object ID alone, which matches equals.
        return fObjectId.hashCode();
    }

    private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
        // Restores the serialized fields first, then replaces the null transient classifier before
        // any invoke can use it.
        in.defaultReadObject();
        fRemoteMethods = new RemoteMethods();
    }

    @Override
    public String toString() {
        // Prints the interface array as a list and guards against a null array.
        return "PeerRmiInvocationHandler{" + "fRemoteInterfaces="
               + ( fRemoteInterfaces == null ? null : Arrays.asList( fRemoteInterfaces ) )
               + ", fObjectId=" + fObjectId + ", fRemoteMethodInvocationHandler="
               + fRemoteMethodInvocationHandler + ", fLocalMethodInvocationHandler="
               + fLocalMethodInvocationHandler + '}';
    }
}
