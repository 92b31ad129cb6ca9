/*
 * Adapts a PeerRmiExporterFactory to the ExporterFactoryProvider interface. The provider keeps the
 * factory given at construction and returns it unchanged. It creates exporters by delegating to
 * that factory after logging which kind of exporter is in use.
 */
package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import com.mathworks.toolbox.distcomp.mjs.service.Exporter;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactoryProvider;
import com.mathworks.toolbox.distcomp.mjs.service.PackageInfo;
import com.mathworks.toolbox.distcomp.util.ServiceExportException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

public class PeerRmiExporterFactoryProvider implements ExporterFactoryProvider {

    private PeerRmiExporterFactory fPeerRmiExporterFactory;

    public PeerRmiExporterFactoryProvider(PeerRmiExporterFactory peerRmiExporterFactory) {
        fPeerRmiExporterFactory = peerRmiExporterFactory;
    }

    @Override
    public ExporterFactory getExporterFactory() {
        return fPeerRmiExporterFactory;
    }

    @Override
    public Exporter createExporter() throws ServiceExportException {
        PackageInfo.LOGGER.log(DistcompLevel.TWO, "Using a Peer RMI exporter.");
        // Goes through getExporterFactory rather than the field, so a subclass that overrides that
        // method also changes which factory makes the exporter.
        return getExporterFactory().createExporter();
    }
}
