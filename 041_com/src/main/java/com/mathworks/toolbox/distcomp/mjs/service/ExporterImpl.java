/*
 * Exports remote objects through exporters created on demand, and remembers which exporter
 * produced each exported stub so that stub can later be unexported or have its port reported. The
 * factory is fetched from the provider on every export, so a provider that changes factories
 * affects only later exports.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

import java.rmi.Remote;
import java.rmi.server.ExportException;
import java.util.HashMap;
import java.util.Map;

/**
 * Exporter which uses the ExporterFactory specified by the provider to export its service components.
 */
public final class ExporterImpl implements com.mathworks.toolbox.distcomp.mjs.core.remote.Exporter {
   private final ExporterFactoryProvider fExporterFactoryProvider;
   /**
    * Keyed by the stub the exporter returned, not the one passed in; unexport and getExportPort
    * look up entries by that returned stub.
    */
   private final Map<Remote, Exporter>   fExporters;

   public ExporterImpl(final ExporterFactoryProvider exporterFactoryProvider) {
      fExporters = new HashMap<Remote, Exporter>();
      fExporterFactoryProvider = exporterFactoryProvider;
   }

   @SuppressWarnings("unchecked")
   @Override
   public <R extends Remote> R export(R stub) throws ExportException {
      final Exporter exporter = fExporterFactoryProvider.getExporterFactory().createExporter();
      final Remote exportedStub = exporter.export(stub);
      fExporters.put(exportedStub, exporter);
      return (R)exportedStub;
   }

   @Override
   public void unexport(final Remote stub) {

      if (stub == null) {
         // nothing to do
         return;
      }

      // Removing the entry first means a second unexport of the same stub finds nothing and does
      // nothing.
      final Exporter exporter = fExporters.remove(stub);
      if (exporter != null) {
         exporter.unexport(true);
      }
   }

   public int getExportPort(final Remote stub) {
      final Exporter exporter = fExporters.get(stub);
      if (exporter != null) {
         return exporter.getExportPort();
      }
      // -1 when the stub was never exported through this instance or has already been unexported.
      return -1;
   }

}
