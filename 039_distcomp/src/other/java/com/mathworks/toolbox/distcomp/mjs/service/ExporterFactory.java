package com.mathworks.toolbox.distcomp.mjs.service;

/**
 * A very basic interface for getting a factory of Exporters.  Exporters
 * are simply things we can export services through.
 */
public interface ExporterFactory {
    /**
     * Returns an exporter through which a service can be exported.
     */
    public Exporter createExporter();
}
