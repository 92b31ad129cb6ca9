package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import com.mathworks.toolbox.distcomp.mjs.service.Exporter;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.server.ExportException;

/**
 * This allows objects to be exported by exporting them through this instance.
 * This wraps the object in a {@link java.lang.reflect.Proxy} object
 * implementing the same interfaces as the local remote object.  
 *
 */
public final class PeerRmiExporter implements Exporter {
    private static final String TAG = PeerRmiExporter.class.getSimpleName();

    private final PeerRmiRuntime fPeerRmiRuntime;
    private final Instance fInstance;
    private final ClientOutputGroupFactory fClientOutputGroupFactory;
    private final PeerRmiExporterProperties fProperties;
    private final int fExportPort;
    
    // non final because as soon as we know what it is we know the object is exported.
    private ObjectRegistry.ID fExportedObjectId;

    /**
     * @param clientOutputGroupFactory a factory passed to the invocation handlers
     * of the proxy objects created by this class.
     */
    public PeerRmiExporter(final PeerRmiRuntime peerRmiRuntime,
                        final Instance instance,
                        final ClientOutputGroupFactory clientOutputGroupFactory,
                        final PeerRmiExporterProperties properties,
                        final int exportPort) {
        fPeerRmiRuntime = peerRmiRuntime;
        fInstance = instance;
        fClientOutputGroupFactory = clientOutputGroupFactory;
        fProperties = properties;
        fExportPort = exportPort;
    }

    @Override
    public Remote export(final Remote remoteObj) throws ExportException {
        // Each exporter exports at most one object. Once an ID has been set, any further call
        // fails.
        if (fExportedObjectId != null) {
            throw new ExportException("An object has already been exported with this exporter");
        }

        try {
            // The runtime is started before anything is registered, so a start failure leaves the
            // registry untouched.
            fPeerRmiRuntime.startRuntime();
        } catch (PeerRmiRuntime.FailedToStartException e) {
            throw new ExportException("Failed to start the Peer RMI runtime", e);
        }

        // Computed once here and reused for both the handler and the proxy.
        final RemoteInterfaces remoteInterfaces = new RemoteInterfaces(remoteObj.getClass());
        Log.LOGGER.fine(TAG + ": Exporting " + remoteObj.getClass());

        return export(remoteObj, remoteInterfaces);
    }

    private InvocationHandler getInvocationHandler(final RemoteInterfaces interfaces) {
        // The handler captures fExportedObjectId, so this must run after the object has been
        // registered.
        if (fProperties.getMethodCallTimeoutEnabled()) {
            return new PeerRmiInvocationHandler(fExportedObjectId,
                                                 interfaces.toClassArray(),
                                                 fInstance,
                                                 fClientOutputGroupFactory,
                                                 fProperties.getMethodCallTimeout());
        } else {
            return new PeerRmiInvocationHandler(fExportedObjectId,
                                                 interfaces.toClassArray(),
                                                 fInstance,
                                                 fClientOutputGroupFactory);
        }
    }

    /**
     * @param remoteObj the remote object to export.
     * @param remoteInterfaces the remote interfaces implemented by the remote object,
     * passed as an argument because the calculation can be expensive
     */
    private Remote export(final Remote remoteObj,
                          final RemoteInterfaces remoteInterfaces) {
        // Registered before the proxy is built because the invocation handler needs the ID.
        fExportedObjectId = registerObject(remoteObj);
        Remote proxy = null;
        try {
            final InvocationHandler invocationHandler = getInvocationHandler(remoteInterfaces);
            // The proxy uses the remote object's class loader and implements only its remote
            // interfaces, so callers can cast it to those and nothing else.
            proxy = (Remote) Proxy.newProxyInstance(remoteObj.getClass().getClassLoader(),
                                                    remoteInterfaces.toClassArray(),
                                                    invocationHandler);

            return proxy;
        } finally {
            // Always unregister the object if creating the proxy fails.
            if (proxy == null) {
                unregisterObject(fExportedObjectId);
            }
        }
    }

    @Override
    public boolean unexport(boolean force) {
        Log.LOGGER.info(TAG + ": Unexporting object: " + fExportedObjectId);
        // Removes the registry entry, so later invocations get a no-such-object reply. The force
        // flag does not change this.
        unregisterObject(fExportedObjectId);
        return true;
    }
    
    private ObjectRegistry.ID registerObject(final Remote obj) {
        return fPeerRmiRuntime.getObjectRegistry().register(obj); 
    }
    
    private void unregisterObject(final ObjectRegistry.ID objectID) {
        fPeerRmiRuntime.getObjectRegistry().unregister(objectID);
    }
    
    @Override
    public boolean isExportSecure() {
        // Reports the security of the shared runtime, not a setting of this export.
        return fPeerRmiRuntime.isSecure();
    }

    @Override
    public int getExportPort() {
        return fExportPort;
    }
}
