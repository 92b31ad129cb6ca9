/*
 * A peer session variant without peer RMI exporting. Only construction works, and any attempt to
 * obtain an exporter factory fails immediately.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiExporterFactory;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;

import java.security.cert.Certificate;

import javax.net.ssl.SSLContext;

/**
 * A JobManagerServicePeerSession that does not export objects and so
 * cannot create an exporter factory.
 */
final class JobManagerServiceNonExportingPeerSession extends JobManagerServicePeerSession {
    
    JobManagerServiceNonExportingPeerSession(PeerInstance peerInstance, SSLContext sslContext, Certificate serverCert){
        super(peerInstance, sslContext, serverCert);
    }
    
    @Override
    PeerRmiExporterFactory createExporterFactory() {
        // Always thrown, so callers must not request an exporter factory from this session type.
        throw new UnsupportedOperationException("JobManagerServiceNonExportingPeerSession cannot create an ExporterFactory");
    }
}
