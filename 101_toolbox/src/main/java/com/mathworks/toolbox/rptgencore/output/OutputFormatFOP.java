package com.mathworks.toolbox.rptgencore.output;

/**
 * An output format that FOP renders from XSL-FO, identified also by the MIME type it renders to.
 */
public class OutputFormatFOP extends OutputFormatXSLT {

   private final String fMimeType;

   public OutputFormatFOP(
         String ID,
         boolean visible,
         String description,
         String extensionDefault,
         String handleGraphicsImageDefault,
         String selectableImageListDefault,
         String selectableImageFormatDefault,
         String mimeType) {

      super(
         ID,
         visible,
         description,
         extensionDefault,
         handleGraphicsImageDefault,
         selectableImageListDefault,
         selectableImageFormatDefault);
      fMimeType = mimeType;
   }

   public String getMimeType() {
      return fMimeType;
   }
}
