package com.mathworks.toolbox.distcomp.mjs.service;

/**
 * Object that can create Exporter instances configured for a specific service 
 * and system configuration.
 */
public interface ExporterFactory {
    /**
     * Create a new Exporter instance.
     */
    Exporter createExporter();

    /**
     * Check if the exports created by this factory are secure.
     */
    boolean isExportSecure();
}
