/*
 * Lazily builds a single OutputGroup for a client connection and hands that same group to every
 * later caller. The first call asks JobManagerProxyPeerSessionFactory for a peer session matching
 * the stored connect info, starts that session's runtime, and caches the session's output group.
 * The method is synchronized, so concurrent callers never build two groups at once. Failures are
 * logged and turned into a ClientOutputGroupCreationException with a localized message, which
 * names the target instance unless the cause is a missing certificate.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.ClientOutputGroupCreationException;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.ClientOutputGroupFactory;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiRuntime;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.io.Serializable;

/**
 * Combines the logic to start up an PeerSession as well as creating 
 * the client peer rmi runtime.
 */
public final class JobManagerServerOutputGroupFactory
    implements ClientOutputGroupFactory,
                      Serializable {
    /**
     * Record the serialVersionUID.
     */
    private static final long serialVersionUID = 1;
    
    /**
     * Fixed at construction and used only to pick the peer session on the first successful call.
     */
    private final ServerSocketConnectInfo fConnectInfo;
    /**
     * Null until a call succeeds. A failed attempt leaves it null, so the next call tries the
     * whole creation again.
     */
    private OutputGroup fOutputGroup;
    
    public JobManagerServerOutputGroupFactory(ServerSocketConnectInfo connectInfo){
        fConnectInfo = connectInfo;
    }
    
    /**
     * Synchronization covers the null check and the assignment together. Without it, two threads
     * could each start a runtime and overwrite each other's group.
     */
    @Override
    public synchronized OutputGroup createOutputGroup(Instance targetInstance)
                                                      throws ClientOutputGroupCreationException {
        if(fOutputGroup==null) {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                    "No outputGroup has yet been created in the JobManagerServerOutputGroupFactory, creating new.");
            JobManagerProxyPeerSession peerSession = JobManagerProxyPeerSessionFactory.getProxyPeerSession(fConnectInfo);
            try {
                // The runtime is started before the group is read. If starting throws,
                // fOutputGroup is never assigned.
                peerSession.startRuntime();
                fOutputGroup = peerSession.getOutputGroup();
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, 
                        "Successfully created outputGroup in JobManagerServerOutputGroupFactory: "+fOutputGroup);
            } catch(PeerRmiRuntime.FailedToStartException exception) {
                PackageInfo.LOGGER.log(DistcompLevel.SEVERE, "Failed to start Peer RMI runtime.", exception);
                // The wrapped cause is both inspected and passed on, not the wrapper itself, so
                // callers see the underlying connection error.
                Throwable cause = exception.getCause();
                String errorMsg;
                I18nMessageCreator errorMsgCreator = new XMLMessageCreator();
                // Only a missing-certificate cause gets its own message. Every other cause gets a
                // generic failure message that includes targetInstance.
                if(cause instanceof PeerConnector.CouldNotConnectMissingCertificateException) {
                    errorMsg = errorMsgCreator.createLocalizedMessage(new mjs.ClientOutputGroupMissingCertificate());
                } else {
                    errorMsg = errorMsgCreator.createLocalizedMessage(new mjs.ClientOutputGroupCreationFailed(targetInstance.toString()));
                }
                throw new ClientOutputGroupCreationException(errorMsg, cause);
            } catch(PeerMessagingException exception) {
                PackageInfo.LOGGER.log(DistcompLevel.SEVERE, "Failed to start Peer RMI runtime.", exception);
                Throwable cause = exception.getCause();
                String errorMsg;
                I18nMessageCreator errorMsgCreator = new XMLMessageCreator();
                if(cause instanceof PeerConnector.CouldNotConnectMissingCertificateException) {
                    errorMsg = errorMsgCreator.createLocalizedMessage(new mjs.ClientOutputGroupMissingCertificate());
                } else {
                    errorMsg = errorMsgCreator.createLocalizedMessage(new mjs.ClientOutputGroupCreationFailed(targetInstance.toString()));
                }
                throw new ClientOutputGroupCreationException(errorMsg, cause);
            }
        }        
        // Returns the cached group, so every call after the first success gets the same object.
        return fOutputGroup;
    }
}
