package com.mathworks.toolbox.rptgencore.output;

/**
 * An output format that an XSLT stylesheet makes from the DocBook source (HTML, FO, LaTeX).
 */
public class OutputFormatXSLT extends OutputFormat {

   public OutputFormatXSLT(
         String ID,
         boolean visible,
         String description,
         String extensionDefault,
         String handleGraphicsImageDefault,
         String selectableImageListDefault,
         String selectableImageFormatDefault) {

      super(
         ID,
         visible,
         description,
         extensionDefault,
         handleGraphicsImageDefault,
         selectableImageListDefault,
         selectableImageFormatDefault);
   }
}
