package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiExporterFactory;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;

import java.security.cert.Certificate;

import javax.net.ssl.SSLContext;

/**
 * Implementation of the PeerSession that does not export any RMI interfaces.
 */
final class JobManagerImplNonExportingPeerSession extends JobManagerImplPeerSession {
    JobManagerImplNonExportingPeerSession( PeerInstance connectInfo, SSLContext sslContext, Certificate authorisedPeer ) {
        super( connectInfo, sslContext, authorisedPeer );
    }


    // This session does not export objects, so no exporter factory is available.
    @Override
    PeerRmiExporterFactory createExporterFactory() {
        // This always throws, so callers must use the exporting session whenever they need an
        // exporter factory.
        throw new UnsupportedOperationException( "JobManagerImplNonExportingPeerSession cannot create an ExporterFactory" );
    }
}
