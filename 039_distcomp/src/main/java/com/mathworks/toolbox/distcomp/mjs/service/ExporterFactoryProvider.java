/*
 * Yields a new Exporter on demand, which may fail with ServiceExportException, and exposes an
 * ExporterFactory.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.util.ServiceExportException;

public interface ExporterFactoryProvider {
    public Exporter createExporter() throws ServiceExportException;
    public ExporterFactory getExporterFactory();
}
