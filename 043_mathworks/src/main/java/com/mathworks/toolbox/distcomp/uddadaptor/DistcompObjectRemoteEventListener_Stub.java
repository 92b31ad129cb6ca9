/*
 * Forwards remote notify calls through the RMI remote reference inherited from RemoteStub. The
 * static initializer looks up the RemoteEventListener.notify Method once, and each notify call
 * passes that Method and the event to ref.invoke.
 */
package com.mathworks.toolbox.distcomp.uddadaptor;

import java.rmi.server.RemoteStub;

import net.jini.core.event.RemoteEventListener;

/**
 * RMI stub for the DistcompObjectRemoteEventListener class. Calls to notify
 * are forwarded through the remote reference to the exported listener.
 */

public final class DistcompObjectRemoteEventListener_Stub
    extends RemoteStub
    implements RemoteEventListener
{
    /**
     * Fixes the serialization version, so Java serialization does not compute one from the class
     * shape.
     */
    private static final long serialVersionUID = 2;
    
    private static java.lang.reflect.Method $method_notify_0;
    
    static {
        try {
            // Both Class fields are filled lazily through loadClass; they have no initializers, so
            // the values set here are kept even though the fields are declared further down.
            $method_notify_0 = (DistcompObjectRemoteEventListener_Stub.remoteEventListenerClass != null ? DistcompObjectRemoteEventListener_Stub.remoteEventListenerClass : (remoteEventListenerClass = loadClass("net.jini.core.event.RemoteEventListener"))).getMethod("notify", new java.lang.Class[] {(DistcompObjectRemoteEventListener_Stub.remoteEventClass != null ? DistcompObjectRemoteEventListener_Stub.remoteEventClass : (remoteEventClass = loadClass("net.jini.core.event.RemoteEvent")))});
        } catch (java.lang.NoSuchMethodException e) {
            // A missing notify method becomes an Error, so the class fails to initialize and no
            // stub can be built.
            throw new java.lang.NoSuchMethodError("stub class initialization failed");
        }
    }
    
    //constructors
    public DistcompObjectRemoteEventListener_Stub(java.rmi.server.RemoteRef ref) {
        super(ref);
    }
    
    static java.lang.Class remoteEventListenerClass;
    
    static java.lang.Class loadClass(String className) {
        try {
            // A class that cannot be found is rethrown as NoClassDefFoundError, an unchecked Error
            // that a static initializer is allowed to throw.
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
    
    static java.lang.Class remoteEventClass;
    
    public void notify(net.jini.core.event.RemoteEvent $param_RemoteEvent_1)
        throws java.rmi.RemoteException, net.jini.core.event.UnknownEventException
    {
        try {
            // The event is wrapped in a one-element argument array to match notify's single
            // parameter.
            this.ref.invoke(this, $method_notify_0, new java.lang.Object[] {$param_RemoteEvent_1}, 1042791172444620860L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (net.jini.core.event.UnknownEventException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception",e);
        }
    }
}
