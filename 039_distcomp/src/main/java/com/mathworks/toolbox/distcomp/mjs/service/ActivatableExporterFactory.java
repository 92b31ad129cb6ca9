package com.mathworks.toolbox.distcomp.mjs.service;

import java.rmi.activation.ActivationID;

/** 
 * Factory that hides exporter creation from the activatable service.
 * 
 *
 */
interface ActivatableExporterFactory {

    /**
     * Create the exporter.
     * 
     * @param activationID the activation ID for the service starting up.
     * @return The exporter for this activatable object's remote interface.
     */
    Exporter createExporter(ActivationID activationID);
}
