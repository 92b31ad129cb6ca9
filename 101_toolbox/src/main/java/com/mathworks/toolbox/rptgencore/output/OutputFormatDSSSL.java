package com.mathworks.toolbox.rptgencore.output;

/**
 * An output format that a DSSSL processor makes from the DocBook source, named by the
 * processor's back end (such as "rtf") and its configuration (such as "RTF97").
 */
public class OutputFormatDSSSL extends OutputFormat {

   private final String fBackend;
   private final String fConfig;

   public OutputFormatDSSSL(
         String ID,
         boolean visible,
         String description,
         String extensionDefault,
         String handleGraphicsImageDefault,
         String selectableImageListDefault,
         String selectableImageFormatDefault,
         String backend,
         String config) {

      super(
         ID,
         visible,
         description,
         extensionDefault,
         handleGraphicsImageDefault,
         selectableImageListDefault,
         selectableImageFormatDefault);
      fBackend = backend;
      fConfig = config;
   }

   public String getBackend() {
      return fBackend;
   }

   public String getConfig() {
      return fConfig;
   }
}
