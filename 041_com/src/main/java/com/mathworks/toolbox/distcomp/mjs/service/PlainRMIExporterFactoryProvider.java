/*
 * Supplies exporters that publish remote objects through plain UnicastRemoteObject on an anonymous
 * port, with no custom socket factories. Both createExporter and the factory from
 * getExporterFactory produce the same anonymous Exporter, which reports itself as not secure and
 * its port as 0. The registry address appears only in the error message when an export fails.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;

public class PlainRMIExporterFactoryProvider implements ExporterFactoryProvider {
    
    private final String fRegistryAddress;
    
    public PlainRMIExporterFactoryProvider(final String registryAddress) {
        this.fRegistryAddress = registryAddress;
    }
    
    @Override
    public Exporter createExporter() {
        return new Exporter(){

            @Override 
            public Remote export(Remote object) throws ExportException {
                try {
                    // Port 0 lets the RMI runtime choose any free port, so getExportPort cannot
                    // know the port and returns 0.
                    return UnicastRemoteObject.exportObject(
                                                object, 
                                                0);
                } catch (RemoteException ex) { 
                    throw new ExportException("Failed to export remote object at: " + fRegistryAddress,
                                  ex);
                }
            }

            @Override 
            public boolean unexport(boolean force) {
                // Returns false without unexporting, whatever the value of force.
                return false;
            } 
            
            @Override 
            public boolean isExportSecure() {
                return false;
            }

            @Override 
            public int getExportPort() {
                return 0;
            }
        };
    }

    @Override 
    public ExporterFactory getExporterFactory() {
        return new ExporterFactory(){
            
            @Override
            public Exporter createExporter() {
                // Delegates to the enclosing provider so that both routes build identical
                // exporters.
                return PlainRMIExporterFactoryProvider.this.createExporter();
            } 
        
            @Override 
            public boolean isExportSecure()
            {
                return false;
            }
        };
    }
}
