/*
 * Serializable factory that lazily builds one OutputGroup and then reuses it. The first call
 * fetches the shared peer session for the stored connect info, starts its runtime and caches the
 * session's output group. Synchronized, so concurrent first calls on one factory start the runtime
 * once.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.peerrmi.ClientOutputGroupCreationException;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.ClientOutputGroupFactory;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiRuntime;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.Serializable;

/**
 * Factory that provides {@link OutputGroup} instances that interact with the server's peer RMI
 * infrastructure.
 */
public final class JobManagerServerOutputGroupFactory
    implements ClientOutputGroupFactory, Serializable
{
    private static final long serialVersionUID = 1L;

    private final ServerSocketConnectInfo fConnectInfo;

    private OutputGroup fOutputGroup;

    public JobManagerServerOutputGroupFactory(final ServerSocketConnectInfo connectInfo)
    {
        fConnectInfo = connectInfo;
    }

    @Override
    public synchronized OutputGroup createOutputGroup(Instance threadSourceInstance) throws ClientOutputGroupCreationException {
        // threadSourceInstance is used only in the error message; every call after a success
        // returns the cached group.
        if (fOutputGroup == null) {
            JobManagerProxyPeerSession proxyPeerSession =
                JobManagerProxyPeerSessionFactory.getProxyPeerSession(fConnectInfo);
            try {
                proxyPeerSession.startRuntime();
            } catch (PeerRmiRuntime.FailedToStartException e) {
                PackageInfo.LOGGER.log(DistcompLevel.SEVERE, "Failed to start Peer RMI runtime." , e);
                // fOutputGroup stays null here, so a later call tries to start the runtime again.
                throw new ClientOutputGroupCreationException("Can not return OutputGroup for " + threadSourceInstance, e);
            }
            fOutputGroup = proxyPeerSession.getOutputGroup();
        }
        return fOutputGroup;
    }
}
