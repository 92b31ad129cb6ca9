package com.mathworks.toolbox.rptgencore.output;

/**
 * OutputFormat subclass for the DOM-based output formats.
 */
public class OutputFormatDB2DOM extends OutputFormat {

   /**
    * Constructs a DOM-based output format.
    * All parameters are as in {@link com.mathworks.toolbox.rptgencore.output.OutputFormat}
    */
   public OutputFormatDB2DOM(
         String ID,
         boolean visible,
         String description,
         String extensionDefault,
         String handleGraphicsImageDefault,
         String selectableImageListDefault,
         String selectableImageFormatDefault) {

      // Adds no behaviour of its own; every default passes through unchanged, and the visibility
      // preference is read during this call.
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
